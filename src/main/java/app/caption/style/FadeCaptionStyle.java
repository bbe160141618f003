/*
 * Caption style with editing locked off that caps each line's animation time and fills the first
 * drawable slot with a LineAnimationEffect2 over the current lines.
 */
package app.caption.style;

import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.LineAnimationEffect2;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Caption style whose animation lasts at most 500 ms per line.
 */
public class FadeCaptionStyle extends CaptionDrawable implements CaptionMarker {

    public FadeCaptionStyle(CaptionOptions captionOptions, ArrayList<LineInfo> lines) {
        super(captionOptions, lines);

        // This style has no editing function
        setEdit(false);
    }

    /**
     * Takes the smaller of the line's duration and 500: a 1200 ms line animates for 500 ms, and a
     * 300 ms line for its full 300 ms.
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

        clearAllDrawables();

        if (mLineInfos == null)
            return;

        mDrawable1 = new LineAnimationEffect2(mLineInfos);
    }
}
