/*
 * Builds the title-style caption layer. initAnimation turns each LineInfo into a LineTrigger keyed
 * on that line's begin time. When a line starts, its listener creates a TextCaption carrying a
 * TitleAnimator, set up with that line's appear, disappear and circle animators. Live captions sit
 * in mAllDrawables, which getAllDrawables returns. A caption's slot is set to null when its line
 * ends rather than removed, so indices handed out earlier stay valid.
 */
package com.valnero.animation.captions.titleAnimation;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.anim.TextBitmapBuilder;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.CaptionLayout;
import app.animation.effect.TextCaption;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.captions.titleAnimation.circle.CircleAnimator;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class TitleAnimationCaptionStyle extends CaptionDrawable
{
	public ArrayList<TextBitmapBuilder> mAllDrawables = new ArrayList<>();
	public TitleAnimationCaptionStyle(CaptionOptions captionOptions, ArrayList<LineInfo> lineInfos)
	{
		super(captionOptions, lineInfos);
	}

	@Override
	public void clearAllDrawables()
	{
		// Clearing is skipped when the list is null; getAllDrawables recreates it, so callers of
		// that method never see null.
		if (mAllDrawables == null)
			return;
		mAllDrawables.clear();
	}

	@Override
	public ArrayList<TextBitmapBuilder> getAllDrawables()
	{
		if (mAllDrawables == null)
			mAllDrawables = new ArrayList<>();
		return mAllDrawables;
	}

	@Override
	public CaptionLayout getCaptionAnimator(LineInfo lineInfo)
	{
		// The end time is begin plus duration, so begin 2000 and duration 3000 give 5000; scale
		// and max font size are fixed at 1.
		TitleAnimator titleAnimator = new TitleAnimator(lineInfo.getBeginTime(),
				lineInfo.getBeginTime() + lineInfo.getDuration(), lineInfo.isVertical(), 1, 1);
		titleAnimator.setText(lineInfo.getStr());
		return titleAnimator;
	}

	@Override
	public void initAnimation()
	{
		// Triggers and drawables are both reset first, so calling this again does not add
		// duplicate triggers or keep old captions; a null line list leaves both empty.
		mExecutors.clear();
		clearAllDrawables();
		if (mLineInfos == null)
			return;
		for (int i = 0; i < mLineInfos.size(); i++)
		{
			LineInfo info = mLineInfos.get(i);
			mExecutors.add(new LineTrigger(info.getBeginTime(), info, new LineListener()
			{
				// Position of this listener's caption in mAllDrawables, recorded in onLineStart
				// and used by onLineEnd to blank that slot.
				public int drawableIndex;
				@Override
				public void onLineStart(LineInfo data)
				{
					// A scale from the line's own options wins over the style-wide getScale().
					TextCaption textCaption = new TextCaption(data, (data.getCaptionOptions() == null) ? (getScale()) : (data.getCaptionOptions().getScale()));
					textCaption.deletable = true;
					addBackgroundMask(textCaption, data);

					TitleAnimator titleAnimator = (TitleAnimator)getCaptionAnimator(data);
					titleAnimator.setCaptionOptions( (data.getCaptionOptions() == null) ? (mCaptionOptions) : (data.getCaptionOptions()));
					// Circle ids accepted by isDanmuCircleAnimator get zero-length appear and
					// disappear. Otherwise appear id 8 lasts duration × appearS / 3 (6000 ms × 1.5
					// / 3 = 3000 ms), and other ids last appearS × 1000 (0.5 s gives 500 ms).
					if (CircleAnimator.isDanmuCircleAnimator(data.getCircleAnimationId()))
					{
						titleAnimator.setAppearAnimator(data.getAppearAnimationId(), data.getBeginTime(), 0);
						titleAnimator.setDisappearAnimator(data.getDisappearAnimationId(), 0);
					}
					else
					{
						// word-by-word appearance: duration is a share of the line duration
						if (data.getAppearAnimationId() == 8)
							titleAnimator.setAppearAnimator(data.getAppearAnimationId(), data.getBeginTime(), (long)(data.getDuration() * data.getAppearAnimationDurationS() / 3));
						else
							titleAnimator.setAppearAnimator(data.getAppearAnimationId(), data.getBeginTime(), (long)(data.getAppearAnimationDurationS() * 1000));
						titleAnimator.setDisappearAnimator(data.getDisappearAnimationId(), (long)(data.getDisappearAnimationDurationS() * 1000));
					}
					// The interval is converted from seconds to ms (5 s gives 5000) and set in
					// both branches.
					titleAnimator.setCircleAnimator(data.getCircleAnimationId(), (long)(data.getCircleAnimationIntervalS() * 1000));
					textCaption.effects.add(titleAnimator);
					// The size is read before adding, so it equals the new caption's index; with 3
					// existing entries the index is 3.
					drawableIndex = mAllDrawables.size();
					mAllDrawables.add(textCaption);
				}
				@Override
				public void onLineEnd()
				{
					// If the list was cleared after this line started, the stored index may be
					// past the end, and there is nothing to blank. Nulling instead of removing
					// keeps every other listener's index pointing at its own caption.
					if (drawableIndex >= mAllDrawables.size())
						return;
					try
					{
						mAllDrawables.set(drawableIndex, null);
					}
					catch (Exception ee)
					{
					}
				}
			}));
		}
	}
}
