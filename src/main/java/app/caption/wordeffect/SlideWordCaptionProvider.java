/*
 * Builds one LineTrigger per LineInfo at the line's begin time. Each trigger, on start, creates a
 * TextCaption with a background mask and a SlideWordAnimator running from begin to begin plus
 * duration. Unlike the other providers, it always uses getScale() and mCaptionOptions and never
 * reads per-line options. getCaptionAnimator returns null because the animator is built inside the
 * listener.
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

public class SlideWordCaptionProvider extends CaptionDrawable {
    public SlideWordCaptionProvider(CaptionOptions options , ArrayList<LineInfo> lineInfos) {
        super(options , lineInfos);
    }
    @Override
    public void initAnimation() {
        // Previous triggers and drawables are dropped so each call rebuilds the full set.
        mExecutors.clear();
        clearAllDrawables();
        // A null line list leaves no triggers.
        if(mLineInfos == null){
            return;
        }

        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo info = mLineInfos.get(i);

            // The trigger fires at the line's begin time and passes that line's info to the
            // callback.
            LineTrigger trigger = new LineTrigger(info.getBeginTime() , info , new LineListener() {
                @Override
                public void onLineStart(LineInfo info) {
                    //初始化开始与结束时间
                    long beginTime = info.getBeginTime();
                    // The end time is begin plus duration, the window the word slides are spread
                    // across.
                    long endTime = info.getBeginTime() + info.getDuration();

                    // The provider scale is always used, whatever options the line carries;
                    // mDrawable1 is replaced on each start.
                    mDrawable1 = new TextCaption(info , getScale());
                    //将背景加入到动画
                    addBackgroundMask(mDrawable1 , info);
                    // The animator is built here, not through getCaptionAnimator.
                    CaptionLayout animator = new SlideWordAnimator(beginTime, endTime, info.isVertical());
                    animator.setText(info.getStr());
                    // Always the provider-wide options, even when the line has its own.
                    animator.setCaptionOptions(mCaptionOptions);
                    mDrawable1.effects.add(animator);
                }

                // No action is taken on line end.
                @Override
                public void onLineEnd() {

                }
            });
            mExecutors.add(trigger);
        }

    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo info) {
        // Returns null because initAnimation creates its SlideWordAnimator directly.
        return null;
    }
}
