/*
 * Caption whose drawing is done by one StackedCenterAnimator in mDrawable1, built by initAnimation
 * after earlier executors and drawables are cleared; getCaptionAnimator returns no per-line
 * layout.
 */
package app.animation.caption.style;

import app.animation.effect.CaptionLayout;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class StackedCenterCaption extends StaticCaptionBase {

    public StackedCenterCaption(CaptionOptions options, ArrayList<LineInfo> lineInfos) {
        super(options, lineInfos);
        setEdit(false);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo lineInfo) {
        return null;
    }

    @Override
    public void initAnimation() {
        release();
        mExecutors.clear();
        clearAllDrawables();

        // Without a line list nothing is built past the clearing steps.
        if (mLineInfos == null) return;

        mDrawable1 = new StackedCenterAnimator(mLineInfos);
    }
}
