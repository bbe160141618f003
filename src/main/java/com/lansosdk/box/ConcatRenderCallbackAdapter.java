/*
 * Render callback that, on completion, has the concat render recompute its layer times through
 * updateLayerTimes and does nothing else.
 */
package com.lansosdk.box;

/**
 * class for ConcatCompositionRender
 */
final class ConcatRenderCallbackAdapter implements RenderCallback {
    private LSOConcatCompositionRender render;

    ConcatRenderCallbackAdapter(LSOConcatCompositionRender render) {
        this.render = render;
    }

    @Override
    public final void onComplete() {
        this.render.updateLayerTimes();
    }
}
