/*
 * Supplies captions with no motion. initAnimation queues one LineTrigger per LineInfo, keyed to
 * the line's begin time. Each start callback replaces mDrawable1 with a TextCaption, adds a
 * background mask and attaches the PlainLinesAnimation that getCaptionAnimator returns.
 */
package caption.plain;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.TextCaption;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class PlainCaptionProvider extends CaptionDrawable {

    public PlainCaptionProvider(CaptionOptions bgObjOptions, ArrayList<LineInfo> lines) {
        super(bgObjOptions, lines);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo line) {
        // Begin and end span the line's duration. The 1 and 1 scales are passed through to
        // CaptionLayout.
        PlainLinesAnimation animator = new PlainLinesAnimation(
                line.getBeginTime(),
                line.getBeginTime() + line.getDuration(),
                line.isVertical(), 1, 1
        );
        animator.setText(line.getStr());
        return animator;
    }

    @Override
    public void initAnimation() {
        // Clearing before rebuilding keeps a second call from duplicating triggers or leaving
        // stale drawables.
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
                    // The callback's line parameter shadows the loop variable. The scale is taken
                    // from the line's CaptionOptions when set, else from getScale().
                    mDrawable1 = new TextCaption(line,
                            line.getCaptionOptions() == null ? getScale() : line.getCaptionOptions().getScale());
                    addBackgroundMask(mDrawable1, line);
                    CaptionLayout animator = getCaptionAnimator(line);
                    if (animator != null) {
                        // Per-line options take precedence; mCaptionOptions applies only to lines
                        // that carry none.
                        if (line.getCaptionOptions() == null) {
                            animator.setCaptionOptions(mCaptionOptions);
                        } else {
                            animator.setCaptionOptions(line.getCaptionOptions());
                        }
                        mDrawable1.effects.add(animator);
                    }
                }
            }
            );
            mExecutors.add(trigger);
        }
    }
}
