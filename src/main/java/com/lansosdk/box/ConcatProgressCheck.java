/*
 * Progress hook for the concat render: each check reports the percent with the concat layer count
 * as both current and total, then returns the render's cancelled flag.
 */
package com.lansosdk.box;

final class ConcatProgressCheck implements ProgressCancelCheck {
    private LSOConcatCompositionRender render;

    ConcatProgressCheck(LSOConcatCompositionRender render) {
        this.render = render;
    }

    @Override
    public final boolean isCancelled(int percent) {
        render.sendAddVideoProgress(percent, render.concatLayers.layers.size(), render.concatLayers.layers.size());
        return render.cancelled.get();
    }
}
