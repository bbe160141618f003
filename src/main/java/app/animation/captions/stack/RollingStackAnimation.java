/*
 * Shows captions as a rolling stack. At each line start, the drawable slots shift back one step,
 * mDrawable2 to mDrawable1 and mDrawable3 to mDrawable2. A new layer for the current line goes
 * into mDrawable3, and layers for the next two lines go into mDrawable4 and mDrawable5. Each slot
 * gets a ScaleFade with its own parameters, and the layers shifted back get exit effects. Every
 * effect spans from the current line's begin to the next line's begin. Because the slots carry
 * over between triggers, the triggers must fire in line order for the shift to line up.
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
public class RollingStackAnimation extends CaptionDrawable {

    public RollingStackAnimation(CaptionOptions params, ArrayList<LineInfo> data) {
        super(params, data);
    }

    /**
     * Null is returned because initAnimation attaches effects to the layers directly and never
     * calls this.
     */
    @Override
    public CaptionLayout getCaptionAnimator(LineInfo lineInfo) {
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
            // The loop index is copied into a final local so the listener can look ahead to later
            // lines.
            final int index = i;
            mExecutors.add(new LineTrigger(lineInfo.getBeginTime(), lineInfo, new LineListener() {
                @Override
                public void onLineStart(LineInfo line1) {
                    line1.setVertical(false);
                    long beginTime0 = line1.getBeginTime();
                    long endTime0 = line1.getBeginTime() + line1.getDuration();
                    LineInfo line2;


                    // Drawable1: floating backward
                    // Drawable2: floating figure
                    // Drawable3: current line


                    long endTime1 = endTime0;
                    // Effects end when the next line starts; for example, a line at 1000 ms
                    // followed by one at 3500 ms animates over 1000 to 3500 ms even if its
                    // duration is only 2000. The last line keeps its own end time.
                    if (index < mLineInfos.size() - 1) {
                        line2 = mLineInfos.get(index + 1);
                        line2.setVertical(false);
                        endTime1 = line2.getBeginTime();
                    } else {
                        line2 = null;
                    }

                    // The shift drops the old mDrawable1; the layer shown as current on the
                    // previous start becomes mDrawable2.
                    mDrawable1 = mDrawable2;
                    mDrawable2 = mDrawable3;
                    // This uses getScale() only; per-line CaptionOptions are not consulted for
                    // scale or styling in this class.
                    mDrawable3 = new CaptionTextLayer(line1, getScale(),true);
                    CaptionLayout scaleFade0 = new ScaleFade(beginTime0,endTime1,false,1f,0f,0.6f,1f,0.7f,1f);
                    scaleFade0.setCaptionOptions(mCaptionOptions);
                    mDrawable3.effects.add(scaleFade0);

                    if (line2 != null) {
                        line2.setVertical(false);
                        // The next-line layer is rebuilt on every start rather than reused, so
                        // when that line becomes current it gets a fresh layer.
                        mDrawable4 = new CaptionTextLayer(line2, getScale(),true);
                        // The float pairs step by one per slot: 1,0 for the current line, 2,1 for
                        // the next line, 3,2 for the line after, and -1,-2 for the layer leaving.
                        CaptionLayout scaleFade1 = new ScaleFade(beginTime0,endTime1,false,2f,1f,0.4f,0.6f);
                        scaleFade1.setCaptionOptions(mCaptionOptions);
                        mDrawable4.effects.add(scaleFade1);
                    } else {
                        mDrawable4 = null;
                    }

                    LineInfo line3;
                    if (index < mLineInfos.size() - 2) {
                        line3 = mLineInfos.get(index + 2);
                    } else {
                        line3 = null;
                    }
                    if (line3 != null) {
                        line3.setVertical(false);
                        mDrawable5 = new CaptionTextLayer(line3, getScale(),true);
                        CaptionLayout scaleFade2 = new ScaleFade(beginTime0,endTime1,false,3f,2f,0.2f,0.4f);
                        scaleFade2.setCaptionOptions(mCaptionOptions);
                        mDrawable5.effects.add(scaleFade2);
                    } else {
                        mDrawable5 = null;
                    }

                    // mDrawable2 is null until a second line has started after the slots were
                    // cleared.
                    if (mDrawable2 != null) {
                        CaptionLayout fadeUp = new RiseFade(beginTime0,endTime1,line1.isVertical());
                        fadeUp.setCaptionOptions(mCaptionOptions);
                        mDrawable2.effects.add(fadeUp);
                    }

                    if (mDrawable1 != null) {
                        // The effect is added to that layer's existing effect list, next to the
                        // effects it received on earlier starts.
                        CaptionLayout scaleDisappear = new ScaleFade(beginTime0,endTime1,false,-1,-2f,0.6f,0.4f);
                        scaleDisappear.setCaptionOptions(mCaptionOptions);
                        mDrawable1.effects.add(scaleDisappear);
                    }
                }

                @Override
                public void onLineEnd() {
                }
            }));
        }
    }

}
