/*
 * Creates one LineTrigger per LineInfo at its begin time. When a trigger fires, it builds a
 * TextCaption with a background mask and constructs a ProgressLineAnimator directly, running from
 * begin to begin plus duration. getCaptionAnimator returns null, so this provider never builds its
 * animator through that method. Existing executors and drawables are cleared before rebuilding,
 * and per-line options override the shared ones.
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

public class ProgressLineCaptionProvider extends CaptionDrawable {
    public ProgressLineCaptionProvider(CaptionOptions options , ArrayList<LineInfo> lineInfos) {
        super(options , lineInfos);
    }

    @Override
    public void initAnimation() {
        // Clearing first means a second call replaces the triggers instead of duplicating them.
        mExecutors.clear();
        clearAllDrawables();
        // A null line list leaves the provider with no triggers.
        if(mLineInfos == null){
            return;
        }
        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo info = mLineInfos.get(i);

            // The trigger fires at the line's begin time and hands back that line's info.
            LineTrigger trigger = new LineTrigger(info.getBeginTime() , info , new LineListener() {
                @Override
                public void onLineStart(LineInfo info) {
                    //初始化开始与结束时间
                    long beginTime = info.getBeginTime();
                    // The end time is begin plus duration, so a zero duration makes the animator's
                    // window empty.
                    long endTime = info.getBeginTime() + info.getDuration();

                    // mDrawable1 is overwritten on every line start. Its scale comes from the
                    // line's own options when present.
                    mDrawable1 = new TextCaption(info ,info.getCaptionOptions() == null ? getScale():info.getCaptionOptions().getScale());

                    //将背景加入到动画
                    addBackgroundMask(mDrawable1 , info);
                    // The animator is built here rather than through getCaptionAnimator.
                    CaptionLayout animator = new ProgressLineAnimator(beginTime, endTime, info.isVertical());
                    animator.setText(info.getStr());
                    // The line's options win; mCaptionOptions is the fallback.
                    animator.setCaptionOptions(info.getCaptionOptions() == null ? mCaptionOptions : info.getCaptionOptions());
                    mDrawable1.effects.add(animator);
                }

                // No work is done on line end.
                @Override
                public void onLineEnd() {

                }
            });
            mExecutors.add(trigger);
        }

    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo info) {
        // Returns null because initAnimation builds its ProgressLineAnimator directly.
        return null;
    }
}
