/*
 * Shows each non-foreign caption line together with the foreign line that starts at exactly the
 * same time, with both kept on screen as separate drawables. initAnimation selects the non-foreign
 * lines and registers one LineTrigger per line at its begin time. The listener's onLineStart
 * builds a TextCaption for each language and appends it to the shared drawables list, and
 * onLineEnd nulls out those slots. getCaptionAnimator supplies the horizontal
 * BilingualCaptionAnimator that lays out each caption.
 */
package app.animation.bilingual;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.anim.TextBitmapBuilder;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.TextCaption;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class BilingualAnimation extends CaptionDrawable {

    /**
     * 所有的字幕
     */
    public ArrayList<TextBitmapBuilder> drawables = new ArrayList<>();


    public BilingualAnimation(CaptionOptions captionOptions, ArrayList<LineInfo> mLineInfos) {
        super(captionOptions, mLineInfos);
    }

    @Override
    public void clearAllDrawables() {
        if (drawables == null) return;
        drawables.clear();
    }


    @Override
    public ArrayList<TextBitmapBuilder> getAllDrawables() {
        // Recreated lazily so callers get a non-null list even if the field was set to null.
        if (drawables == null) {
            drawables = new ArrayList<>();
        }
        return drawables;
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo lineInfo) {
        // Always horizontal with no scaling, since begin and end scale are both 1.0. The end time
        // is begin plus duration, so begin 2000 with duration 3000 gives 2000..5000.
        return new BilingualCaptionAnimator(lineInfo.getBeginTime(), lineInfo.getBeginTime() + lineInfo.getDuration(),
                false, 1.0F, 1.0F);
    }


    @Override
    public void initAnimation() {
        // Triggers and drawables from an earlier run are dropped first, so calling this again
        // rebuilds them instead of duplicating them.
        mExecutors.clear();
        clearAllDrawables();
        if (mLineInfos == null) {
            return;
        }
        // Only non-foreign lines get triggers; foreign lines are drawn only as the partners found
        // in onLineStart.
        ArrayList<LineInfo> lineInfos = new ArrayList<>();
        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo lineInfo = mLineInfos.get(i);
            if (!lineInfo.isForeign()) {
                lineInfos.add(lineInfo);
            }
        }

        for (int i = 0; i < lineInfos.size(); i++) {
            final LineInfo preLineInfo = lineInfos.get(i);
            mExecutors.add(new LineTrigger(preLineInfo.getBeginTime(), preLineInfo, new LineListener() {

                // Records the slots of the first and last drawables added, so onLineEnd clears them all.
                public int index;
                public int start;

                @Override
                public void onLineStart(LineInfo l) {
                    // The line itself comes first, then at most one foreign line with an identical
                    // begin time. The break stops at the first match, so a second foreign line at
                    // that time is ignored.
                    ArrayList<LineInfo> mlineInfos = new ArrayList();
                    mlineInfos.add(l);
                    for (int i = 0; i < mLineInfos.size(); i++) {
                        if (mLineInfos.get(i).isForeign() && mLineInfos.get
                                (i).getBeginTime() == l.getBeginTime()) {
                            mlineInfos.add(mLineInfos.get(i));
                            break;
                        }
                    }
                    // start is the slot the first caption will take, and after the loop index is
                    // the last slot. With 4 existing drawables and a partner found, start is 4 and
                    // index is 5.
                    start = drawables.size();
                    for (LineInfo lineInfo : mlineInfos) {
                        // Forces the shared LineInfo itself to horizontal, matching the
                        // non-vertical animator.
                        lineInfo.setVertical(false);
                        // Per-line caption options take precedence over the animation-wide ones,
                        // both for the scale here and for the layout options below.
                        TextCaption captionDrawable = new TextCaption(lineInfo, lineInfo.getCaptionOptions() == null ? getScale() : lineInfo.getCaptionOptions().getScale(), true);
                        captionDrawable.deletable = true;
                        addBackgroundMask(captionDrawable, lineInfo);
                        CaptionLayout captionLayout = getCaptionAnimator(lineInfo);
                        captionLayout.setText(lineInfo.getStr());
                        captionLayout.setCaptionOptions(lineInfo.getCaptionOptions() == null ?
                                mCaptionOptions : lineInfo.getCaptionOptions());
                        captionDrawable.effects.add(captionLayout);
                        index = drawables.size();
                        drawables.add(captionDrawable);
                    }

                }

                @Override
                public void onLineEnd() {
                    // If drawables was cleared after this line started, for example by
                    // initAnimation, its slots no longer exist and nothing is nulled.
                    if (index >= drawables.size()) {
                        return;
                    }
                    try {
                        // The slots are set to null instead of removed so the indexes held by other
                        // listeners stay valid.
                        for (int j = start; j <= index; j++) {
                            drawables.set(j, null);
                        }
                    } catch (Exception e) {
                    }
                }
            }));
        }
    }
}
