/*
 * Sets up one LineTrigger per LineInfo, firing at the line's begin time. Each trigger, on start,
 * creates a TextCaption with a background mask and a ScaleWordAnimator running from begin to begin
 * plus duration. The animator is built directly in the listener, and getCaptionAnimator returns
 * null. initAnimation clears earlier executors and drawables first, and per-line options take
 * precedence over the provider's own.
 */
package app.caption.wordeffect;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.TextCaption;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class ScaleWordCaptionProvider extends CaptionDrawable {
    public ScaleWordCaptionProvider(CaptionOptions options , ArrayList<LineInfo> lineInfos) {
        super(options , lineInfos);
    }

    @Override
    public void initAnimation() {
        // Both collections are emptied so each call starts from a clean set of triggers.
        mExecutors.clear();
        clearAllDrawables();
        // A null line list means no triggers are made.
        if(mLineInfos == null){
            return;
        }
        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo info = mLineInfos.get(i);

            // The callback's info parameter is the line this trigger was built for, and it hides
            // the loop variable.
            LineTrigger trigger = new LineTrigger(info.getBeginTime() , info , new LineListener() {
                @Override
                public void onLineStart(LineInfo info) {
                    //初始化开始与结束时间
                    long beginTime = info.getBeginTime();
                    // The end is begin plus duration; the animator spreads each word's pop timing
                    // across this window.
                    long endTime = info.getBeginTime() + info.getDuration();

                    // Each line start replaces mDrawable1. The scale is the line's own when it has
                    // options, otherwise getScale().
                    mDrawable1 = new TextCaption(info,info.getCaptionOptions() == null ? getScale():info.getCaptionOptions().getScale());
                    //将背景加入到动画
                    addBackgroundMask(mDrawable1 , info);
                    // The animator is created directly rather than through getCaptionAnimator.
                    CaptionLayout animator = new ScaleWordAnimator(beginTime, endTime, info.isVertical());
                    animator.setText(info.getStr());
                    // Provider-wide options apply only when the line has none.
                    animator.setCaptionOptions(info.getCaptionOptions() == null ? mCaptionOptions : info.getCaptionOptions());
                    mDrawable1.effects.add(animator);
                }

                // Line end triggers nothing here.
                @Override
                public void onLineEnd() {

                }
            });
            mExecutors.add(trigger);
        }

    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo info) {
        // Returns null because initAnimation builds its ScaleWordAnimator directly.
        return null;
    }
}
