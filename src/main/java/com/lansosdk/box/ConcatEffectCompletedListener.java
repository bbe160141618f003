/*
 * Adapter that turns the add-effect-completed callback into a call to the concat render's
 * sendAddEffectCompleted, keeping a strong reference to that render.
 */
package com.lansosdk.box;

final class ConcatEffectCompletedListener implements OnLanSongSDKAddEffectCompletedListener {
    private LSOConcatCompositionRender render;

    ConcatEffectCompletedListener(LSOConcatCompositionRender render) {
        this.render = render;
    }

    @Override
    public final void onAddEffectCompleted() {
        this.render.sendAddEffectCompleted();
    }
}
