/*
 * Progress hook for the edit render: reports the percent with the current segment index and the
 * segment count, then returns the render's cancelled flag.
 */
package com.lansosdk.box;

final class EditProgressCheck implements ProgressCancelCheck {
    private LSOEditCompositionRender render;

    EditProgressCheck(LSOEditCompositionRender render) {
        this.render = render;
    }

    @Override
    public final boolean isCancelled(int percent) {
        render.sendAddVideoProgress(percent, render.currentIndex, render.segmentList.size());
        return render.cancelled.get();
    }
}
