/*
 * Schedules plain captions. initAnimation clears mExecutors and the drawables and adds one
 * LineTrigger per LineInfo, using the line's begin time. At onLineStart the listener builds a
 * masked TextCaption into the shared mDrawable1 field and attaches a RotateWordAnimator limited to
 * the line's begin-to-end window.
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

public class PlainCaptionAnimation extends CaptionDrawable {

    public PlainCaptionAnimation(CaptionOptions options, ArrayList<LineInfo> lineInfos) {
        super(options, lineInfos);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo lineInfo) {
        return null;
    }

    @Override
    public void initAnimation() {
        // Because the list is cleared first, repeated initAnimation calls do not duplicate
        // triggers.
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
                    // et is absolute, not a length: a begin of 500 with a duration of 1000 gives
                    // 1500.
                    long et = info.getBeginTime() + info.getDuration();
                    // The scale, and the options set below, prefer the line's CaptionOptions and
                    // fall back to getScale() and mCaptionOptions.
                    mDrawable1 = new TextCaption(info, info.getCaptionOptions() == null ? getScale(): info.getCaptionOptions().getScale());
                    addBackgroundMask(mDrawable1, info);
                    CaptionLayout captionAnimator = new RotateWordAnimator(st, et, info.isVertical());
                    captionAnimator.setText(info.getStr());
                    captionAnimator.setCaptionOptions(info.getCaptionOptions() == null ? mCaptionOptions : info.getCaptionOptions());
                    // The animator is added only after its text and options are set.
                    mDrawable1.effects.add(captionAnimator);
                }

                @Override
                public void onLineEnd() {
                }
            }));
        }
    }
}
