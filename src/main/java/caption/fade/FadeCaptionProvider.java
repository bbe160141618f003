/*
 * Supplies fade-style captions. initAnimation queues one LineTrigger per LineInfo, keyed to that
 * line's begin time. Each trigger's start callback builds a TextCaption, gives it a background
 * mask and attaches the FadeAnimation that getCaptionAnimator returns. Every started line replaces
 * the inherited mDrawable1.
 */
package caption.fade;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.TextCaption;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class FadeCaptionProvider extends CaptionDrawable {

    public FadeCaptionProvider(CaptionOptions bgObjOptions, ArrayList<LineInfo> lines) {
        super(bgObjOptions, lines);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo line) {
        // The end time is begin plus duration. Scales of 1 and 1 keep the single-bitmap draw at
        // natural size.
        CaptionLayout animator = new FadeAnimation(
                line.getBeginTime(),
                line.getBeginTime() + line.getDuration(),
                line.isVertical(), 1, 1
        );
        animator.setText(line.getStr());
        return animator;
    }

    @Override
    public void initAnimation() {
        // Triggers and drawables are cleared first, so calling initAnimation again does not stack
        // old triggers on new ones.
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
                    // The callback's own line parameter shadows the loop variable. A line's own
                    // CaptionOptions scale takes precedence over the provider scale.
                    mDrawable1 = new TextCaption(line,
                            line.getCaptionOptions() == null ? getScale() : line.getCaptionOptions().getScale());
                    addBackgroundMask(mDrawable1, line);
                    CaptionLayout animator = getCaptionAnimator(line);
                    if (animator != null) {
                        // The animator takes the line's options when it has them and falls back to
                        // the provider-wide mCaptionOptions otherwise.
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
