/*
 * Supplies instant-style captions. getCaptionAnimator returns null; instead, each line's start
 * callback builds an InstantCaptionAnimation directly. initAnimation queues one LineTrigger per
 * LineInfo at that line's begin time. On start, a PixelScatterLayer replaces mDrawable1, receives
 * its background mask and gets the timing layout.
 */
package caption.instant;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.PixelScatterLayer;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class InstantCaptionProvider extends CaptionDrawable {
    public InstantCaptionProvider(CaptionOptions bgObjOptions, ArrayList<LineInfo> lines) {
        super(bgObjOptions, lines);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo line) {
        // This hook offers no animator, because the start callback below constructs its own.
        return null;
    }

    @Override
    public void initAnimation() {
        // Earlier triggers and drawables are cleared first, so repeated calls start from an empty
        // state.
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
                    long beginTimeMs = line.getBeginTime();
                    long endTimeMs = line.getBeginTime() + line.getDuration();
                    // The scale comes from the line's own CaptionOptions if present, otherwise
                    // from the provider.
                    mDrawable1 = new PixelScatterLayer(
                            line,
                            line.getCaptionOptions() == null ? getScale() : line.getCaptionOptions().getScale());
                    addBackgroundMask(mDrawable1, line);
                    CaptionLayout animator =
                            new InstantCaptionAnimation(
                                    beginTimeMs, endTimeMs, line.isVertical());
                    // Options follow the same precedence: the line's own options first, then
                    // mCaptionOptions.
                    if (line.getCaptionOptions() == null) {
                        animator.setCaptionOptions(mCaptionOptions);
                    } else {
                        animator.setCaptionOptions(line.getCaptionOptions());
                    }
                    mDrawable1.effects.add(animator);
                }
            });
            mExecutors.add(trigger);
        }
    }
}
