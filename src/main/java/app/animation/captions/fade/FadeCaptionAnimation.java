/*
 * Schedules a fading caption for each subtitle line. initAnimation registers one LineTrigger per
 * line at that line's begin time. When a trigger fires, its listener builds a TextCaption for the
 * line in the single mDrawable1 slot, adds a background mask, and attaches the FadeCaptionAnimator
 * made by getCaptionAnimator. Per-line CaptionOptions take priority over the shared ones for both
 * scale and styling.
 */
package app.animation.captions.fade;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.TextCaption;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class FadeCaptionAnimation extends CaptionDrawable {

    public FadeCaptionAnimation(CaptionOptions params, ArrayList<LineInfo> data) {
        super(params, data);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo lineInfo) {
        long beginTimeMs = lineInfo.getBeginTime();
        // The animator runs from the line's begin to begin plus duration; for example, begin 1000
        // ms and duration 3000 ms give 1000 to 4000 ms.
        long endTimeMs = beginTimeMs + lineInfo.getDuration();
        // Equal begin and end scales keep the text at its laid-out size for the whole line.
        float beginScale = 1f;
        float endScale = 1f;
        boolean isVertical = lineInfo.isVertical();
        CaptionLayout anim = new FadeCaptionAnimator(beginTimeMs, endTimeMs, isVertical, beginScale, endScale);
        anim.setText(lineInfo.getStr());
        return anim;
    }

    @Override
    public void initAnimation() {
        // Clearing triggers and drawables first lets initAnimation be called again without leaving
        // triggers from an earlier build.
        mExecutors.clear();
        clearAllDrawables();
        // With no line list, the animation stays empty: no triggers and no drawables.
        if (mLineInfos == null) {
            return;
        }

        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo lineInfo = mLineInfos.get(i);
            mExecutors.add(new LineTrigger(lineInfo.getBeginTime(), lineInfo, new LineListener() {
                @Override
                public void onLineStart(LineInfo lineInfo) {
                    float scale = lineInfo.getCaptionOptions() == null ? getScale() : lineInfo.getCaptionOptions().getScale();
                    // There is only one slot, so each new line start replaces the previous line's
                    // caption.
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
