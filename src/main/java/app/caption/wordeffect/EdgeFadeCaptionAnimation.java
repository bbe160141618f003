/*
 * Schedules edge-fade captions line by line. initAnimation empties mExecutors and the drawables,
 * then adds one LineTrigger per LineInfo, built with that line's begin time. When a trigger's
 * onLineStart fires, it builds a TextCaption with a background mask and attaches an
 * EdgeFadeWordAnimator covering that line's window. Every listener writes the same mDrawable1
 * field, so each line start replaces the previous caption reference.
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

public class EdgeFadeCaptionAnimation extends CaptionDrawable {

    public EdgeFadeCaptionAnimation(CaptionOptions options, ArrayList<LineInfo> lineInfos) {
        super(options, lineInfos);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo lineInfo) {
        return null;
    }

    @Override
    public void initAnimation() {
        // Clearing first lets initAnimation run again without stacking duplicate triggers.
        mExecutors.clear();
        clearAllDrawables();
        if (mLineInfos == null)
            return;
        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo info = mLineInfos.get(i);
            mExecutors.add(new LineTrigger(info.getBeginTime(), info, new LineListener() {
                @Override
                public void onLineStart(LineInfo info) {
                    // st and et cover this line only: a begin of 2000 with a duration of 1500
                    // gives 2000 to 3500.
                    long st = info.getBeginTime();
                    long et = info.getBeginTime() + info.getDuration();
                    // Per-line CaptionOptions win for both the scale and the options; getScale()
                    // and mCaptionOptions are the fallback when the line has none.
                    mDrawable1 = new TextCaption(info, info.getCaptionOptions() == null ? getScale(): info.getCaptionOptions().getScale());
                    addBackgroundMask(mDrawable1, info);
                    CaptionLayout captionAnimator = new EdgeFadeWordAnimator(st, et, info.isVertical());
                    captionAnimator.setText(info.getStr());
                    captionAnimator.setCaptionOptions(info.getCaptionOptions() == null ? mCaptionOptions : info.getCaptionOptions());
                    mDrawable1.effects.add(captionAnimator);
                }

                @Override
                public void onLineEnd() {
                }
            }));
        }
    }
}
