/*
 * Cancels an AERenderRunnable from another thread: sets its cancel and stop flags, waits on its
 * lock until frameSignaled is true, then calls the cancel listener if one is set.
 */
package com.lansosdk.box;

/**
 * 取消所有渲染数据的任务.
 */
final class AERenderCancelRunnable implements Runnable {

    private AERenderRunnable renderer;

    AERenderCancelRunnable(AERenderRunnable renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        // the render loop sees these flags and ends, deleting its output
        this.renderer.cancelled = true;
        this.renderer.running = false;
        synchronized (this.renderer.lock) {
            while (!this.renderer.frameSignaled) {
                try {
                    // The 10 ms timeout makes the loop recheck the flag even if no notify arrives.
                    this.renderer.lock.wait(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        this.renderer.running = false;
        if (this.renderer.cancelListener != null) {
            this.renderer.cancelListener.onCanceled();
        }
    }
}
