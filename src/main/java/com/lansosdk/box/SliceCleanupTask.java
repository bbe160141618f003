/*
 * Runs on the thread started by AeSliceRenderer2.release. It clears the frame cache, drops the
 * renderer's list and frees the static renderThread slot.
 */
package com.lansosdk.box;

final class SliceCleanupTask implements Runnable {
    private AeSliceRenderer2 renderer;
    
    SliceCleanupTask(AeSliceRenderer2 renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
    	FileUtils2.clearFrameCache();
        renderer.frames=null;
        AeSliceRenderer2.renderThread=null;
    }
}
