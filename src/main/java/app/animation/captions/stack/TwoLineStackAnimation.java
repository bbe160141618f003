/*
 * Shows two caption lines at a time. At each line start, the previous current layer moves to
 * mDrawable3 and gets a RiseFade exit. A new layer for the current line goes into mDrawable2 with
 * a SlideUpCaptionAnimator, and the next line gets a preview layer in mDrawable1 with a SlideUp.
 * Every effect spans from the current line's begin to the next line's begin. Triggers are expected
 * to fire in line order, because the slots carry over between them.
 */
package app.animation.captions.stack;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.CaptionTextLayer;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * 堆叠滚动
 */
public class TwoLineStackAnimation extends CaptionDrawable {

    public TwoLineStackAnimation(CaptionOptions params, ArrayList<LineInfo> data) {
        super(params, data);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo lineInfo) {
        // Null is returned because initAnimation builds each layer and its effect itself and never
        // calls this.
        return null;
    }

    @Override
    public void initAnimation() {
        mExecutors.clear();;
        clearAllDrawables();
        if (mLineInfos == null) {
            return;
        }

        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo lineInfo = mLineInfos.get(i);
            // The final copy of i lets the listener find the following line.
            final int index = i;
            mExecutors.add(new LineTrigger(lineInfo.getBeginTime(), lineInfo, new LineListener() {
                @Override
                public void onLineStart(LineInfo line1) {
                    line1.setVertical(false);
                    long beginTime0 = line1.getBeginTime();
                    long endTime0 = line1.getBeginTime() + line1.getDuration();
                    LineInfo line2;

                    // Drawable1: next line
                    // Drawable2: current line
                    // Drawable3: previous line, fading out

                    long endTime1 = endTime0;
                    // For each line except the last, effects end when the next line starts; the
                    // last line uses its own begin plus duration.
                    if (index < mLineInfos.size() - 1) {
                        line2 = mLineInfos.get(index + 1);
                        line2.setVertical(false);
                        endTime1 = line2.getBeginTime();
                    } else {
                        line2 = null;
                    }

                    // The previous current layer keeps its earlier effects and receives the
                    // RiseFade below in addition.
                    mDrawable3 = mDrawable2;
                    // Scale comes from the line's own options when present, otherwise from
                    // getScale().
                    mDrawable2 = new CaptionTextLayer(line1, line1.getCaptionOptions() == null ? getScale() : line1.getCaptionOptions().getScale(),true);
                    CaptionLayout slideUp = new SlideUpCaptionAnimator(beginTime0,endTime1,false);
                    slideUp.setCaptionOptions(line1.getCaptionOptions() == null ? mCaptionOptions : line1.getCaptionOptions());
                    mDrawable2.effects.add(slideUp);

                    if (line2 != null) {
                        mDrawable1 = new CaptionTextLayer(line2, line2.getCaptionOptions() == null ? getScale() : line2.getCaptionOptions().getScale(),true);
                        // The preview layer is rebuilt on every start, so the same line gets a
                        // separate new layer when it becomes current.
                        CaptionLayout slideUp2 = new SlideUp(beginTime0,endTime1,false);
                        slideUp2.setCaptionOptions(line2.getCaptionOptions() == null ? mCaptionOptions : line2.getCaptionOptions());
                        mDrawable1.effects.add(slideUp2);
                    } else {
                        // On the last line there is no preview, so the slot is emptied.
                        mDrawable1 = null;
                    }

                    // This is skipped when mDrawable2 held no layer before the shift, as on the
                    // first start.
                    if (mDrawable3 != null) {
                        CaptionLayout riseFade = new RiseFade(beginTime0,endTime1,false);
                        // The exit effect always uses the shared mCaptionOptions, even where the
                        // line had its own options.
                        riseFade.setCaptionOptions(mCaptionOptions);
                        mDrawable3.effects.add(riseFade);
                    }
                }

                @Override
                public void onLineEnd() {
                }
            }));
        }
    }

}
