/*
 * Deferred call to CropRegionFilter.updateTexelOffsets, queued by setTexelScale through runOnDraw.
 */
package com.lansosdk.box;

final class CropRegionTask implements Runnable {
    private CropRegionFilter filter;

    CropRegionTask(CropRegionFilter filter) {
        this.filter = filter;
    }

    public final void run() {
        this.filter.updateTexelOffsets();
    }
}
