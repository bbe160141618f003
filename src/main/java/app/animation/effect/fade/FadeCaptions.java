/*
 * Sets up fading captions with one LineTrigger per line. When its line starts, each trigger builds
 * a TextCaption, adds a background mask and appends a FadeEffect carrying the line's text and
 * options.
 */
package app.animation.effect.fade;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.TextCaption;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class FadeCaptions extends CaptionDrawable {
    public FadeCaptions(CaptionOptions captionOptions, ArrayList<LineInfo> lineInfos) {
        super(captionOptions, lineInfos);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo line) {
        // Scale is 1.0 at both ends, so this effect fades and slides without zooming.
        CaptionLayout captionEffect = new FadeEffect(line.getBeginTime(), line.getBeginTime() + line.getDuration(), line.isVertical(), 1.0f, 1.0f);
        captionEffect.setText(line.getStr());
        return captionEffect;
    }

    @Override
    public void initAnimation() {
        // Both are cleared first so calling initAnimation again does not stack a second set of
        // triggers.
        this.mExecutors.clear();
        clearAllDrawables();
        if (this.mLineInfos != null) {
            for (int i = 0; i < this.mLineInfos.size(); i++) {
                final LineInfo line = (LineInfo) this.mLineInfos.get(i);
                this.mExecutors.add(new LineTrigger(line.getBeginTime(), line, new LineListener() {
                    @Override
                    public void onLineStart(LineInfo line) {
                        // mDrawable1 is replaced on each line start; the line's own caption
                        // options supply the scale when present.
                        mDrawable1 = new TextCaption(line, (line.getCaptionOptions() == null ? getScale() : line.getCaptionOptions().getScale()));
                        addBackgroundMask(mDrawable1, line);
                        CaptionLayout captionEffect = new FadeEffect(line.getBeginTime(), line.getBeginTime() + line.getDuration(), line.isVertical(), 1.0f, 1.0f);
                        captionEffect.setText(line.getStr());
                        // Falls back to the shared mCaptionOptions when the line has none.
                        captionEffect.setCaptionOptions(line.getCaptionOptions() == null ? mCaptionOptions : line.getCaptionOptions());
                        mDrawable1.effects.add(captionEffect);
                    }

                    @Override
                    public void onLineEnd() {
                    }
                }));
            }
        }
    }
}
