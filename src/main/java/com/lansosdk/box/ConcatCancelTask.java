/*
 * Runnable that blocks in waitUntilReleased on the concat render and logs a debug line once that
 * wait returns.
 */
package com.lansosdk.box;

final class ConcatCancelTask implements Runnable {
    private LSOConcatCompositionRender render;

    ConcatCancelTask(LSOConcatCompositionRender render) {
        this.render = render;
    }

    @Override
    public final void run() {
        render.waitUntilReleased();
        LSOLog.d("LSOConcatCompositionRender canceled ...");
    }
}
