package com.lansosdk.box;

/**
 * Runs the cancel steps on LSOAexExeRunnable in a fixed order and then logs.
 */
final class AexExeCancelTask implements Runnable {
    private LSOAexExeRunnable runnable;

    AexExeCancelTask(LSOAexExeRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        LSOAexExeRunnable.access$4600(runnable);
        LSOAexExeRunnable.access$2600();
        LSOLog.d("LSOConcatCompositionRender canceled ...");
    }
}
