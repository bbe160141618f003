/*
 * Caption that hands all drawing to a single CenterFadeAnimator in mDrawable1, created by
 * initAnimation once earlier executors and drawables are cleared; no per-line layout is returned.
 */
package app.animation.caption.style;

import app.animation.effect.CaptionLayout;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class CenterFadeCaption extends StaticCaptionBase {

    public CenterFadeCaption(CaptionOptions options, ArrayList<LineInfo> lineInfos) {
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

        // With no line list the method stops after clearing, so no animator exists.
        if (mLineInfos == null) return;

        mDrawable1 = new CenterFadeAnimator(mLineInfos);
    }
}
