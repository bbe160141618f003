/*
 * Shows each caption line as a single fading caption. initAnimation registers one LineTrigger per
 * line at its begin time, and each start replaces mDrawable1 with a TextCaption driven by a
 * FadeCaptionAnimator from getCaptionAnimator. Lines are used unchanged, and a line's own caption
 * options and scale take precedence over the animation-wide ones.
 */
package app.animation.fade;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.TextCaption;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class FadeAnimation extends CaptionDrawable {


    public FadeAnimation(CaptionOptions captionOptions, ArrayList<LineInfo> mLineInfos) {
        super(captionOptions, mLineInfos);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo lineInfo) {
        // Orientation follows the line. Begin and end scale are both 1.0, so only alpha changes
        // over time.
        CaptionLayout captionLayout = new FadeCaptionAnimator(lineInfo.getBeginTime(), lineInfo
                .getBeginTime() + lineInfo.getDuration(), lineInfo.isVertical(), 1.0F, 1.0F);
        captionLayout.setText(lineInfo.getStr());
        return captionLayout;
    }

    @Override
    public void initAnimation() {
        mExecutors.clear();
        clearAllDrawables();
        if (mLineInfos == null) {
            return;
        }
        for (int i = 0; i < mLineInfos.size(); i++) {
            final LineInfo preLineInfo = mLineInfos.get(i);
            mExecutors.add(new LineTrigger(preLineInfo.getBeginTime(), preLineInfo, new LineListener() {
                @Override
                public void onLineStart(LineInfo preLineInfo) {
                    // Only one caption is held at a time, so a starting line replaces the one
                    // before it and onLineEnd has nothing to remove.
                    mDrawable1 = new TextCaption(preLineInfo, preLineInfo.getCaptionOptions() == null ? getScale() : preLineInfo.getCaptionOptions().getScale());
                    addBackgroundMask(mDrawable1, preLineInfo);
                    CaptionLayout captionLayout = getCaptionAnimator(preLineInfo);
                    captionLayout.setCaptionOptions(preLineInfo.getCaptionOptions() == null ?
                            mCaptionOptions : preLineInfo.getCaptionOptions());
                    mDrawable1.effects.add(captionLayout);
                }


                @Override
                public void onLineEnd() {
                }
            }));
        }
    }
}
