/*
 * Caption style with editing locked off whose initAnimation resets earlier state and fills the
 * first drawable slot with a LeftStackAnimation over the current lines.
 */
package app.caption.style;

import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.LeftStackAnimation;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class GlowCaptionStyle extends CaptionDrawable implements CaptionMarker {
    public GlowCaptionStyle(CaptionOptions captionOptions, ArrayList<LineInfo> lines) {
        super(captionOptions, lines);

        setEdit(false); // 这个样式不支持编辑功能
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo line) {
        return null;
    }

    @Override
    public void initAnimation() {
        release();

        mExecutors.clear();

        // Clearing comes before the null check, so a null line list leaves every slot empty rather
        // than stale.
        clearAllDrawables();

        if (mLineInfos == null)
            return;

        mDrawable1 = new LeftStackAnimation(mLineInfos);
    }

    @Override
    public void setEdit(boolean isEdit) {
        // Ignores the argument, so no later call can turn editing on.
        mIsEdit = false;
    }
}
