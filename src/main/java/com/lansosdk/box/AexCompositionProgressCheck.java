/*
 * Reports prepare progress for the composition runnable on each check, pairing the percent with
 * its loaded and total layer counts, and answers with its cancelled flag.
 */
package com.lansosdk.box;

final class AexCompositionProgressCheck implements ProgressCancelCheck {
    private LSOAexCompositionRunnable runnable;

    AexCompositionProgressCheck(LSOAexCompositionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final boolean isCancelled(int percent) {
        runnable.sendPrepareProgress(percent, runnable.loadedLayerCount, runnable.totalLayerCount);
        return runnable.cancelled.get();
    }
}
