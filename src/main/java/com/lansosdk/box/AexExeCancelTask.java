/*
 * Runnable that blocks in the exe runnable's awaitFinished and logs a debug line once that wait
 * ends.
 */
package com.lansosdk.box;

final class AexExeCancelTask implements Runnable {
    private LSOAexExeRunnable runnable;

    AexExeCancelTask(LSOAexExeRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        runnable.awaitFinished();
        LSOLog.d("LSOConcatCompositionRender canceled ...");
    }
}
