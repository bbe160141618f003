/*
 * Caption style with editing locked off that caps each line's animation time and fills the first
 * drawable slot with a LineTransitionEffect over the current lines.
 */
package app.caption.style;

import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.LineTransitionEffect;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Caption style whose animation lasts at most 500 ms per line.
 */
public class SlideCaptionStyle extends CaptionDrawable implements CaptionMarker {

    public SlideCaptionStyle(CaptionOptions captionOptions, ArrayList<LineInfo> lines) {
        super(captionOptions, lines);

        setEdit(false); // 不需要编辑功能
    }

    /**
     * Takes the smaller of the line's duration and 500: a 2000 ms line slides for 500 ms, and a
     * 400 ms line for its full 400 ms.
     */
    @Override
    public long getAnimationDuration(LineInfo line) {
        return Math.min(line.getDuration(), 500L);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo line) {
        return null;
    }

    @Override
    public void initAnimation() {
        release();

        mExecutors.clear();

        // Runs before the null check, so a null list leaves no stale drawable.
        clearAllDrawables();

        if (mLineInfos == null)
            return;

        mDrawable1 = new LineTransitionEffect(mLineInfos);
    }
}
