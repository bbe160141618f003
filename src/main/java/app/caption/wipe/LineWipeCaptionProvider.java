/*
 * Schedules one LineTrigger per LineInfo at its begin time. Each trigger, on start, builds a
 * TextCaption with a background mask and a LineWipeAnimator spanning the line's begin time to
 * begin plus duration. initAnimation clears earlier executors and drawables first, and it does
 * nothing more when there are no line infos. Per-line options take precedence over the
 * provider-wide options and scale.
 */
package app.caption.wipe;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.TextCaption;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class LineWipeCaptionProvider extends CaptionDrawable {
    public LineWipeCaptionProvider(CaptionOptions options , ArrayList<LineInfo> lineInfos) {
        super(options , lineInfos);
    }

    @Override
    public void initAnimation() {
        // Emptying both collections makes initAnimation rebuild from scratch on every call.
        mExecutors.clear();
        clearAllDrawables();
        // Without line infos, no triggers are created.
        if(mLineInfos == null){
            return;
        }

        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo info = mLineInfos.get(i);
            // Firing time is the line's begin time; the callback's info parameter is the line the
            // trigger was built with.
            LineTrigger trigger = new LineTrigger(info.getBeginTime() , info , new LineListener() {
                @Override
                public void onLineStart(LineInfo info) {
                    // Each start overwrites mDrawable1. The scale is taken from the line's options
                    // when present, otherwise from getScale().
                    mDrawable1 = new TextCaption(info ,info.getCaptionOptions() == null ? getScale():info.getCaptionOptions().getScale());
                    // The background mask is attached before the wipe animator is added to
                    // effects.
                    addBackgroundMask(mDrawable1 , info);
                    CaptionLayout animator = getCaptionAnimator(info);
                    // Provider-wide options are used only when the line has none of its own.
                    animator.setCaptionOptions(info.getCaptionOptions() == null ? mCaptionOptions : info.getCaptionOptions());
                    mDrawable1.effects.add(animator);
                }

                // Line end needs no action here.
                @Override
                public void onLineEnd() {

                }
            });

            mExecutors.add(trigger);
        }
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo info) {
        // Scales of 1.0f at both ends keep the wiped bitmap at its natural size.
        CaptionLayout animator = new LineWipeAnimator(info.getBeginTime() , info.getBeginTime() + info.getDuration() , info.isVertical() , 1.0f , 1.0f);
        animator.setText(info.getStr());
        return animator;
    }
}
