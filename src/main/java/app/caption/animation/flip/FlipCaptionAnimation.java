/*
 * Schedules one trigger per caption line. When a line starts, its listener builds a TextCaption
 * with the line's own scale, or the drawable's scale when the line has no options, adds a
 * background mask, and attaches a FlipLinesAnimator as an effect. The animator receives the bitmap
 * and spacing fields as they stand at line start, so both must be assigned before lines begin
 * playing. Spacing becomes the animator's marker size factor.
 */
package app.caption.animation.flip;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.TextCaption;

import android.graphics.Bitmap;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class FlipCaptionAnimation extends CaptionDrawable {

    public int spacing;
    public Bitmap bitmap;

    public FlipCaptionAnimation(CaptionOptions options, ArrayList<LineInfo> info) {
        super(options, info);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo info) {
        return null;
    }

    @Override
    public void initAnimation() {
        // Clearing first lets initAnimation run again without duplicating triggers or keeping old
        // drawables.
        mExecutors.clear();
        clearAllDrawables();
        if (mLineInfos == null) return;
        for (int i=0;i<mLineInfos.size();i++) {
            LineInfo info = mLineInfos.get(i);
            LineListener listener = new LineListener() {
                @Override
                public void onLineStart(LineInfo lineInfo) {
                    long beginTime = lineInfo.getBeginTime();
                    long endTime = lineInfo.getBeginTime() + lineInfo.getDuration();
                    // mDrawable1 is replaced on every line start, so only the latest line's
                    // drawable is held here.
                    mDrawable1 = new TextCaption(lineInfo, lineInfo.getCaptionOptions() == null ? getScale() : lineInfo.getCaptionOptions().getScale());
                    addBackgroundMask(mDrawable1, lineInfo);
                    CaptionLayout letterByLetter = new FlipLinesAnimator(bitmap, spacing, beginTime, endTime, lineInfo.isVertical());
                    letterByLetter.setText(lineInfo.getStr());
                    letterByLetter.setCaptionOptions(lineInfo.getCaptionOptions() == null ? mCaptionOptions : lineInfo.getCaptionOptions());
                    mDrawable1.effects.add(letterByLetter);
                }
                @Override
                public void onLineEnd() {
                }
            };
            mExecutors.add(new LineTrigger(info.getBeginTime(), info, listener));
        }
    }
}
