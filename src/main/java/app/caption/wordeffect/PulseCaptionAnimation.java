/*
 * Schedules pulse captions. initAnimation wipes mExecutors and the drawables and registers a
 * LineTrigger per LineInfo at its begin time. On each line start the listener puts a new masked
 * TextCaption into the shared mDrawable1 and attaches a PulseWordAnimator bounded by the line's
 * begin and begin plus duration, using that line's text and options.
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

public class PulseCaptionAnimation extends CaptionDrawable {

    public PulseCaptionAnimation(CaptionOptions options, ArrayList<LineInfo> lineInfos) {
        super(options, lineInfos);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo lineInfo) {
        return null;
    }

    @Override
    public void initAnimation() {
        // Clearing here stops a second initAnimation call from stacking triggers.
        mExecutors.clear();
        clearAllDrawables();
        if (mLineInfos == null)
            return;
        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo info = mLineInfos.get(i);
            mExecutors.add(new LineTrigger(info.getBeginTime(), info, new LineListener() {
                @Override
                public void onLineStart(LineInfo info) {
                    long st = info.getBeginTime();
                    // st and et bound this line alone: a begin of 4000 and a duration of 800 give
                    // 4000 to 4800.
                    long et = info.getBeginTime() + info.getDuration();
                    // The line's CaptionOptions take priority for the scale and for the options
                    // set below; without them the drawable-wide values apply.
                    mDrawable1 = new TextCaption(info, info.getCaptionOptions() == null ? getScale(): info.getCaptionOptions().getScale());
                    addBackgroundMask(mDrawable1, info);
                    CaptionLayout captionAnimator = new PulseWordAnimator(st, et, info.isVertical());
                    captionAnimator.setText(info.getStr());
                    captionAnimator.setCaptionOptions(info.getCaptionOptions() == null ? mCaptionOptions : info.getCaptionOptions());
                    mDrawable1.effects.add(captionAnimator);
                }

                // Line end does nothing; the caption stays in mDrawable1 until the next line
                // starts.
                @Override
                public void onLineEnd() {
                }
            }));
        }
    }
}
