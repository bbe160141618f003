/*
 * Registers one LineTrigger per LineInfo, firing at that line's begin time. When a trigger fires,
 * it builds a TextCaption with a background mask and a FadeSlideAnimator that runs from the line's
 * begin time to begin plus duration. initAnimation empties the executors and drawables first, so
 * calling it again rebuilds the triggers instead of adding to them. Per-line caption options,
 * where present, override the provider-wide options and scale.
 */
package app.caption.fadeslide;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.TextCaption;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class FadeSlideCaptionProvider extends CaptionDrawable {
    public FadeSlideCaptionProvider(CaptionOptions options , ArrayList<LineInfo> lineInfos) {
        super(options ,lineInfos);
    }

    @Override
    public void initAnimation() {
        // Clearing before rebuilding stops repeated calls from stacking duplicate triggers.
        mExecutors.clear();
        clearAllDrawables();
        // A null line list leaves no triggers registered.
        if(mLineInfos == null){
            return;
        }

        //创建触发器
        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo info = mLineInfos.get(i);
            // The listener's info parameter hides the loop variable; the trigger passes in the
            // line it fires for.
            LineTrigger trigger = new LineTrigger(info.getBeginTime() , info , new LineListener() {
                @Override
                public void onLineStart(LineInfo info) {
                    // mDrawable1 is replaced each time a line starts, so the field holds only the
                    // most recently started caption. Its scale comes from the line's options, or
                    // from getScale() when the line has none.
                    mDrawable1 = new TextCaption(info,info.getCaptionOptions() == null ? getScale():info.getCaptionOptions().getScale());

                    //将背景加入到动画
                    addBackgroundMask(mDrawable1 , info);
                    //文本
                    CaptionLayout animator = getCaptionAnimator(info);
                    // Falls back to the provider-wide options when the line carries none.
                    animator.setCaptionOptions(info.getCaptionOptions() == null ? mCaptionOptions :info.getCaptionOptions());
                    mDrawable1.effects.add(animator);
                }

                @Override
                public void onLineEnd() {
                }
            });
            mExecutors.add(trigger);
        }
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo info) {
        // The animator's end time is begin plus duration, and start and end scales of 1.0f mean no
        // zoom.
        CaptionLayout animator = new FadeSlideAnimator(info.getBeginTime(), info.getBeginTime() + info.getDuration() , info.isVertical() , 1.0f , 1.0f);
        animator.setText(info.getStr());
        return animator;
    }
}
