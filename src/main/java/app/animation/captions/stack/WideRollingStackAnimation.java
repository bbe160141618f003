/*
 * Shows captions as a wider rolling stack. At each line start, the slots shift back one step:
 * mDrawable2 to 1, 3 to 2 and 4 to 3. The current line gets a new layer in mDrawable4, and up to
 * three upcoming lines get layers in mDrawable5 to mDrawable7. Each slot gets a ScaleFade whose
 * parameters depend on its position. The three layers shifted back get, in order, a RiseFade and
 * two ScaleFade exits. Every effect spans from the current line's begin to the next line's begin.
 * Because the slots carry over, the triggers must fire in line order.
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
public class WideRollingStackAnimation extends CaptionDrawable {

    public WideRollingStackAnimation(CaptionOptions params, ArrayList<LineInfo> data) {
        super(params, data);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo lineInfo) {
        // Null is returned because this class attaches effects to its layers directly in
        // initAnimation.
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
            // The final index copy lets the listener read up to three lines ahead.
            final int index = i;
            mExecutors.add(new LineTrigger(lineInfo.getBeginTime(), lineInfo, new LineListener() {
                @Override
                public void onLineStart(LineInfo line1) {
                    line1.setVertical(false);
                    long beginTime0 = line1.getBeginTime();
                    long endTime0 = line1.getBeginTime() + line1.getDuration();
                    LineInfo line2;

                    long endTime1 = endTime0;

                    // The end time becomes the next line's begin, so all slot effects finish when
                    // the next trigger rebuilds the stack; the last line keeps begin plus
                    // duration.
                    if (index < mLineInfos.size() - 1) {
                        line2 = mLineInfos.get(index + 1);
                        line2.setVertical(false);
                        endTime1 = line2.getBeginTime();
                    } else {
                        line2 = null;
                    }

                    // The old mDrawable1 is dropped, and each older layer keeps the effects it
                    // already had.
                    mDrawable1 = mDrawable2;
                    mDrawable2 = mDrawable3;
                    mDrawable3 = mDrawable4;
                    // Scale comes only from getScale(), and styling only from mCaptionOptions,
                    // never from per-line options.
                    mDrawable4 = new CaptionTextLayer(line1, getScale(),true);
                    CaptionLayout scaleFade0 = new ScaleFade(beginTime0,endTime1,false,1f,0f,0.6f,1f,0.7f,1f);
                    scaleFade0.setCaptionOptions(mCaptionOptions);
                    mDrawable4.effects.add(scaleFade0);

                    if (line2 != null) {
                        line2.setVertical(false);
                        mDrawable5 = new CaptionTextLayer(line2, getScale(),true);
                        // The float pairs step by one per slot: 1,0 for the current line, then
                        // 2,1, 3,2 and 4,3 for upcoming lines, and -1,-2 and -2,-3 for layers
                        // leaving.
                        CaptionLayout scaleFade1 = new ScaleFade(beginTime0,endTime1,false,2f,1f,0.5f,0.6f);
                        scaleFade1.setCaptionOptions(mCaptionOptions);
                        mDrawable5.effects.add(scaleFade1);
                    } else {
                        mDrawable5 = null;
                    }

                    LineInfo line3;
                    if (index < mLineInfos.size() - 2) {
                        line3 = mLineInfos.get(index + 2);
                    } else {
                        line3 = null;
                    }
                    if (line3 != null) {
                        line3.setVertical(false);
                        mDrawable6 = new CaptionTextLayer(line3, getScale(),true);
                        CaptionLayout scaleFade2 = new ScaleFade(beginTime0,endTime1,false,3f,2f,0.4f,0.5f);
                        scaleFade2.setCaptionOptions(mCaptionOptions);
                        mDrawable6.effects.add(scaleFade2);
                    } else {
                        mDrawable6 = null;
                    }

                    LineInfo line4;
                    if (index < mLineInfos.size() - 3) {
                        line4 = mLineInfos.get(index + 3);
                    } else {
                        line4 = null;
                    }
                    if (line4 != null) {
                        line4.setVertical(false);
                        mDrawable7 = new CaptionTextLayer(line4, getScale(),true);
                        // The name scaleFade2 is reused here; it is legal because each block has
                        // its own scope.
                        CaptionLayout scaleFade2 = new ScaleFade(beginTime0,endTime1,false,4f,3f,0.3f,0.4f);
                        scaleFade2.setCaptionOptions(mCaptionOptions);
                        mDrawable7.effects.add(scaleFade2);
                    } else {
                        mDrawable7 = null;
                    }

                    // mDrawable3 is the layer that was current on the previous start; it is null
                    // until the second start.
                    if (mDrawable3 != null) {
                        CaptionLayout riseFade = new RiseFade(beginTime0,endTime1,false);
                        riseFade.setCaptionOptions(mCaptionOptions);
                        mDrawable3.effects.add(riseFade);
                    }

                    // The layer two starts old gets the first of the two ScaleFade exits.
                    if (mDrawable2 != null) {
                        CaptionLayout scaleDisappear = new ScaleFade(beginTime0,endTime1,false,-1,-2f,0.6f,0.5f);
                        scaleDisappear.setCaptionOptions(mCaptionOptions);
                        mDrawable2.effects.add(scaleDisappear);
                    }

                    // The oldest kept layer gets the second ScaleFade exit; after the next shift
                    // it is dropped.
                    if (mDrawable1 != null) {
                        CaptionLayout disappear = new ScaleFade(beginTime0,endTime1,false,-2,-3f,0.5f,0.4f);
                        disappear.setCaptionOptions(mCaptionOptions);
                        mDrawable1.effects.add(disappear);
                    }
                }

                @Override
                public void onLineEnd() {
                }
            }));
        }
    }

}
