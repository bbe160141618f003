/*
 * Caption style with editing locked off whose initAnimation resets earlier state and puts a
 * LineEffectAnimator over the current lines into the first drawable slot.
 */
package app.caption.style;

import app.animation.effect.CaptionLayout;
import app.animation.effect.LineEffectAnimator;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class WaveCaptionStyle extends EditlessCaptionStyle {

    public WaveCaptionStyle(CaptionOptions captionOptions, ArrayList<LineInfo> lines) {
        super(captionOptions, lines);

        setEdit(false);
    }

    /**
     * Every line gets a null layout.
     */
    @Override
    public CaptionLayout getCaptionAnimator(LineInfo line) {
        return null;
    }

    @Override
    public void initAnimation() {
        release();

        mExecutors.clear();

        // Runs before the null check, so a null list leaves no stale drawable behind.
        clearAllDrawables();

        if (mLineInfos == null)
            return;

        mDrawable1 = new LineEffectAnimator(mLineInfos);
    }
}
