/*
 * Supplies rotating captions. initAnimation queues one LineTrigger per LineInfo at that line's
 * begin time. When a line starts, its callback replaces mDrawable1 with a TextCaption, adds a
 * background mask and attaches the RotateAnimation2 that getCaptionAnimator builds.
 */
package caption.rotate;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.TextCaption;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class RotateCaptionProvider extends CaptionDrawable {

    public RotateCaptionProvider(CaptionOptions bgObjOptions, ArrayList<LineInfo> lines) {
        super(bgObjOptions, lines);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo line) {
        // The end time is begin plus duration. The 1 and 1 scales are passed to CaptionLayout.
        CaptionLayout animator = new RotateAnimation2(
                line.getBeginTime(),
                line.getBeginTime() + line.getDuration(),
                line.isVertical(), 1, 1
        );
        animator.setText(line.getStr());
        return animator;
    }

    @Override
    public void initAnimation() {
        // Resetting first means a rebuild never keeps triggers or drawables from an earlier call.
        mExecutors.clear();
        clearAllDrawables();
        if (null == mLineInfos) {
            return;
        }

        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo line = mLineInfos.get(i);
            LineTrigger trigger = new LineTrigger(line.getBeginTime(), line, new LineListener() {
                @Override
                public void onLineEnd() {

                }

                @Override
                public void onLineStart(LineInfo line) {
                    // The callback's line parameter shadows the loop variable. A per-line
                    // CaptionOptions scale takes precedence over getScale().
                    mDrawable1 = new TextCaption(line,
                            line.getCaptionOptions() == null ? getScale() : line.getCaptionOptions().getScale());
                    addBackgroundMask(mDrawable1, line);
                    CaptionLayout animator = getCaptionAnimator(line);
                    if (animator != null) {
                        // The line's options take precedence, and mCaptionOptions covers lines
                        // without any.
                        if (line.getCaptionOptions() == null) {
                            animator.setCaptionOptions(mCaptionOptions);
                        } else {
                            animator.setCaptionOptions(line.getCaptionOptions());
                        }
                        mDrawable1.effects.add(animator);
                    }
                }
            });
            mExecutors.add(trigger);
        }
    }
}
