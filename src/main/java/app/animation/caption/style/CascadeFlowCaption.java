/*
 * Caption drawn entirely by one CascadeFlowAnimator in mDrawable1, rebuilt by initAnimation after
 * earlier executors and drawables are cleared; getCaptionAnimator gives no per-line layout.
 */
package app.animation.caption.style;

import app.animation.effect.CaptionLayout;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class CascadeFlowCaption extends StaticCaptionBase {

    public CascadeFlowCaption(CaptionOptions options, ArrayList<LineInfo> lineInfos) {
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

        // A null line list ends the method after clearing, leaving no animator built.
        if (mLineInfos == null) return;

        mDrawable1 = new CascadeFlowAnimator(mLineInfos);
    }
}
