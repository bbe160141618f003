/*
 * Caption style with editing locked off whose initAnimation resets earlier state and puts a
 * ScrollLyricRenderer over the lines into the first drawable slot.
 */
package app.caption.style;

import app.animation.effect.CaptionLayout;
import app.lyric.effect.ScrollLyricRenderer;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class PlainCaptionStyle extends EditlessCaptionStyle {

    public PlainCaptionStyle(CaptionOptions captionOptions, ArrayList<LineInfo> lines) {
        super(captionOptions, lines);

        setEdit(false); // 不需要编辑功能
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo line) {
        return null;
    }

    @Override
    public void initAnimation() {
        release();

        mExecutors.clear();

        // Runs before the guard, so a rejected list leaves no stale drawable behind.
        clearAllDrawables();

        // An empty list is rejected as well as a null one.
        if (mLineInfos == null || mLineInfos.size() == 0)
            return;

        mDrawable1 = new ScrollLyricRenderer(mLineInfos);
    }
}
