/*
 * Runnable that blocks until the edit render is released through waitUntilReleased, then logs a
 * debug line.
 */
package com.lansosdk.box;

final class EditCancelTask implements Runnable {
    private LSOEditCompositionRender render;

    EditCancelTask(LSOEditCompositionRender render) {
        this.render = render;
    }

    @Override
    public final void run() {
        render.waitUntilReleased();
        LSOLog.d("LSOConcatCompositionRender canceled ...");
    }
}
