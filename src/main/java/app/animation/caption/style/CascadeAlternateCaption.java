/*
 * Caption whose lines are all drawn by one CascadeAlternateAnimator kept in mDrawable1;
 * initAnimation clears earlier executors and drawables before building it, and no per-line layout
 * is supplied.
 */
package app.animation.caption.style;

import app.animation.effect.CaptionLayout;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class CascadeAlternateCaption extends StaticCaptionBase {

    public CascadeAlternateCaption(CaptionOptions options, ArrayList<LineInfo> lineInfos) {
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

        // Without a line list the method stops after the clearing steps, so no animator is
        // created.
        if (mLineInfos == null) return;

        mDrawable1 = new CascadeAlternateAnimator(mLineInfos);
    }
}
