/*
 * Runnable that blocks in awaitFinished on the composition runnable, then writes one debug log
 * line once that wait returns.
 */
package com.lansosdk.box;

final class AexCompositionCancelTask implements Runnable {
    private LSOAexCompositionRunnable runnable;

    AexCompositionCancelTask(LSOAexCompositionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        runnable.awaitFinished();
        LSOLog.d("LSOConcatCompositionRender canceled ...");
    }
}
