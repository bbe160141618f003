/*
 * Schedules fade-scale captions. initAnimation resets mExecutors and the drawables, then registers
 * one LineTrigger per LineInfo at that line's begin time. Each trigger's onLineStart creates a
 * masked TextCaption in the shared mDrawable1 and gives it a FadeScaleWordAnimator spanning begin
 * to begin plus duration, configured with the line's text and options.
 */
package app.caption.wordeffect;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.TextCaption;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class FadeScaleCaptionAnimation extends CaptionDrawable {

    public FadeScaleCaptionAnimation(CaptionOptions options, ArrayList<LineInfo> lineInfos) {
        super(options, lineInfos);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo lineInfo) {
        return null;
    }

    @Override
    public void initAnimation() {
        mExecutors.clear();
        clearAllDrawables();
        // With a null line list, initAnimation schedules nothing.
        if (mLineInfos == null)
            return;
        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo info = mLineInfos.get(i);
            mExecutors.add(new LineTrigger(info.getBeginTime(), info, new LineListener() {
                @Override
                public void onLineStart(LineInfo info) {
                    long st = info.getBeginTime();
                    long et = info.getBeginTime() + info.getDuration();
                    // The line's own CaptionOptions, if set, supply the scale here and the options
                    // below; otherwise the drawable-wide values do.
                    mDrawable1 = new TextCaption(info, info.getCaptionOptions() == null ? getScale(): info.getCaptionOptions().getScale());
                    addBackgroundMask(mDrawable1, info);
                    CaptionLayout captionAnimator = new FadeScaleWordAnimator(st, et, info.isVertical());
                    captionAnimator.setText(info.getStr());
                    captionAnimator.setCaptionOptions(info.getCaptionOptions() == null ? mCaptionOptions : info.getCaptionOptions());
                    mDrawable1.effects.add(captionAnimator);
                }

                // Nothing happens at line end; mDrawable1 keeps the caption until the next line
                // start replaces it.
                @Override
                public void onLineEnd() {
                }
            }));
        }
    }
}
