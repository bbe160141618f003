/*
 * Caption drawn by a single CenterPlainAnimator held in mDrawable1, which initAnimation builds
 * after earlier executors and drawables are cleared; getCaptionAnimator offers no per-line layout.
 */
package app.animation.caption.style;

import app.animation.effect.CaptionLayout;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class CenterPlainCaption extends StaticCaptionBase {

    public CenterPlainCaption(CaptionOptions options, ArrayList<LineInfo> lineInfos) {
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

        // A null line list stops the method after the clearing steps, so no animator is built.
        if (mLineInfos == null) return;

        mDrawable1 = new CenterPlainAnimator(mLineInfos);
    }
}
