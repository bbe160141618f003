/*
 * Caption style with editing locked off whose initAnimation resets earlier state and puts a
 * LineAnimator over the current lines into the first drawable slot.
 */
package app.caption.style;

import app.animation.effect.CaptionLayout;
import app.animation.effect.LineAnimator;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class RotateCaptionStyle extends EditlessCaptionStyle {

    public RotateCaptionStyle(CaptionOptions captionOptions, ArrayList<LineInfo> lines) {
        super(captionOptions, lines);

        setEdit(false); // 不需要编辑功能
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

        mDrawable1 = new LineAnimator(mLineInfos);
    }
}
