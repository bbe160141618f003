/*
 * Builds, for each caption line, a trigger that fires at the line's begin time, creates a text
 * caption for it and attaches one of five per-glyph animators chosen by the line's position in the
 * list. initAnimation resets the shared executor list and drawables, then registers one
 * LineTrigger per line in list order. The listener work runs later, when a line starts. A line's
 * own caption options, when present, replace the set-wide options for both the caption scale and
 * the animator.
 */
package app.caption.effect;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.TextCaption;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class CaptionEffectSet extends CaptionDrawable {

    public CaptionEffectSet(CaptionOptions captionOptions, final ArrayList<LineInfo> lineInfoArrayList) {
        super(captionOptions, lineInfoArrayList);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo lineInfo) {
        return null;
    }

    @Override
    public void initAnimation() {
        // Clearing first means a repeated initAnimation call replaces the earlier triggers and
        // drawables instead of stacking duplicates on top of them.
        mExecutors.clear();
        clearAllDrawables();
        // With no line list, the executor list stays empty and nothing is ever drawn.
        if (mLineInfos == null) return;
        for (int i = 0; i < mLineInfos.size(); i++) {
            final LineInfo lineInfo = mLineInfos.get(i);
            // A final copy of the loop counter, because the anonymous listener can only capture
            // effectively final values and runs after the loop has moved on.
            final int index = i;
            mExecutors.add(new LineTrigger(lineInfo.getBeginTime(), lineInfo, new LineListener() {
                @Override
                public void onLineStart(LineInfo info) {

                    final long bt = info.getBeginTime();
                    final long et = info.getBeginTime() + info.getDuration();
                    // mDrawable1 is replaced at every line start, so it holds the caption of the
                    // line that started most recently.
                    mDrawable1 = new TextCaption(info, info.getCaptionOptions() == null ? getScale() : info.getCaptionOptions().getScale());

                    CaptionLayout layoutAnimator = null;
                    // cycle through the five effects by line index
                    switch (index % 5) {
                        case 1:
                            layoutAnimator = new FadeSwipeAnimator(bt, et, info.isVertical());
                            layoutAnimator.setCaptionOptions(info.getCaptionOptions() == null ? mCaptionOptions : info.getCaptionOptions());
                            break;
                        case 2:
                            layoutAnimator = new SpinFadeAnimator(bt, et, info.isVertical());
                            layoutAnimator.setCaptionOptions(info.getCaptionOptions() == null ? mCaptionOptions : info.getCaptionOptions());
                            break;
                        case 3:
                            layoutAnimator = new ScaleStretchAnimator(bt, et, info.isVertical());
                            layoutAnimator.setCaptionOptions(info.getCaptionOptions() == null ? mCaptionOptions : info.getCaptionOptions());
                            break;
                        case 4:
                            layoutAnimator = new DropBounceAnimator(bt, et, info.isVertical());
                            layoutAnimator.setCaptionOptions(info.getCaptionOptions() == null ? mCaptionOptions : info.getCaptionOptions());
                            break;
                        default:
                            layoutAnimator = new SlideInScaleAnimator(bt, et, info.isVertical());
                            layoutAnimator.setCaptionOptions(info.getCaptionOptions() == null ? mCaptionOptions : info.getCaptionOptions());
                            break;
                    }
                    layoutAnimator.setText(info.getStr());
                    mDrawable1.effects.add(layoutAnimator);
                }

                @Override
                public void onLineEnd() {

                }
            }));
        }
    }

}
