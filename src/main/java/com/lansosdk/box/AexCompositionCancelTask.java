package com.lansosdk.box;

/**
 * Runs the cancel steps on LSOAexCompositionRunnable in a fixed order and then logs.
 */
final class AexCompositionCancelTask implements Runnable {
    private LSOAexCompositionRunnable runnable;

    AexCompositionCancelTask(LSOAexCompositionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        LSOAexCompositionRunnable.access$5000(runnable);
        LSOAexCompositionRunnable.access$4600();
        LSOLog.d("LSOConcatCompositionRender canceled ...");
    }
}
