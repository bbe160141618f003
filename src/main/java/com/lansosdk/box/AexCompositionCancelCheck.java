/*
 * Forwards each percent check to the composition runnable as prepare progress, with its loaded and
 * total layer counts, then returns its cancelled flag.
 */
package com.lansosdk.box;

final class AexCompositionCancelCheck implements ProgressCancelCheck {
    private LSOAexCompositionRunnable runnable;

    AexCompositionCancelCheck(LSOAexCompositionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final boolean isCancelled(int percent) {
    	runnable.sendPrepareProgress(percent, runnable.loadedLayerCount, runnable.totalLayerCount);
        return runnable.cancelled.get();
    }
}
