package com.lansosdk.box;

/**
 * Stops and releases the sound of an {@link AECompositionRunnable} preview off the render thread.
 */
final class FinishTask implements Runnable {

    private final AECompositionRunnable runnable;

    FinishTask(AECompositionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // Runs on whatever thread executes the task, so releasing the player does not hold up the
        // render thread.
        runnable.releaseAudioPlayer();
    }
}
