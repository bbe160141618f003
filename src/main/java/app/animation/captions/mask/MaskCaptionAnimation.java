/*
 * Schedules a mask-reveal caption for each subtitle line. initAnimation registers one LineTrigger
 * per line at that line's begin time. When a trigger fires, its listener builds a TextCaption for
 * the line in the single mDrawable1 slot, adds a background mask, and attaches the
 * MaskRevealAnimator from getCaptionAnimator. Per-line CaptionOptions override the shared ones for
 * both scale and styling.
 */
package app.animation.captions.mask;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.TextCaption;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class MaskCaptionAnimation extends CaptionDrawable {

    public MaskCaptionAnimation(CaptionOptions params, ArrayList<LineInfo> data) {
        super(params, data);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo lineInfo) {
        long beginTimeMs = lineInfo.getBeginTime();
        // The reveal spans the line's own duration; for example, begin 500 ms and duration 2000 ms
        // give 500 to 2500 ms, which sets the range that getProgress works over.
        long endTimeMs = beginTimeMs + lineInfo.getDuration();
        // With equal begin and end scales, the text size stays fixed while the highlight sweeps.
        float beginScale = 1f;
        float endScale = 1f;
        boolean isVertical = lineInfo.isVertical();
        CaptionLayout anim = new MaskRevealAnimator(beginTimeMs, endTimeMs, isVertical, beginScale, endScale);
        anim.setText(lineInfo.getStr());
        return anim;
    }

    @Override
    public void initAnimation() {
        // Existing triggers and drawables are dropped so that rebuilding does not duplicate them.
        mExecutors.clear();;
        clearAllDrawables();
        // With a null list, the method returns with nothing scheduled.
        if (mLineInfos == null) {
            return;
        }

        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo lineInfo = mLineInfos.get(i);
            mExecutors.add(new LineTrigger(lineInfo.getBeginTime(), lineInfo, new LineListener() {
                @Override
                public void onLineStart(LineInfo lineInfo) {
                    float scale = lineInfo.getCaptionOptions() == null ? getScale() : lineInfo.getCaptionOptions().getScale();
                    // Each line start overwrites the only drawable slot, so just one caption is
                    // shown at a time.
                    mDrawable1 = new TextCaption(lineInfo,scale);
                    addBackgroundMask(mDrawable1, lineInfo);
                    CaptionLayout anim = getCaptionAnimator(lineInfo);
                    anim.setCaptionOptions(lineInfo.getCaptionOptions() == null ? mCaptionOptions : lineInfo.getCaptionOptions());
                    mDrawable1.effects.add(anim);
                }

                @Override
                public void onLineEnd() {
                }
            }));
        }
    }

}
