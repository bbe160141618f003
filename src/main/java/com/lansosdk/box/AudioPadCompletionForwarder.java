/*
 * Relays an audio pad's completion to the listener stored on the wrapped runnable, passing that
 * runnable's output instead of the pad.
 */
package com.lansosdk.box;

final class AudioPadCompletionForwarder implements onAudioPadCompletedListener {
    private AudioPadRunnable runnable;
    AudioPadCompletionForwarder(AudioPadRunnable r) {
        runnable = r;
    }

    @Override
    public final void onCompleted(AudioPad pad) {
        if (this.runnable.completedListener != null) {
            runnable.completedListener.onCompleted(this.runnable.getOutput());
        }
    }
}
