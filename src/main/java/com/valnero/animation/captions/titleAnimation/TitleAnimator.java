/*
 * Lays out a caption's text bitmaps as horizontal lines and draws them in three phases chosen from
 * the elapsed time: appear through an AppearAnimator, hold through a CircleAnimator, and disappear
 * through a DisappearAnimator ending at mEndTimeMs. Each set* method picks one animator by id from
 * its factory and stores its timing. A phase whose animator is null or whose length is zero draws
 * the lines plainly. Each phase's drawing sits between canvas.save and restore, so an animator's
 * translate, scale or matrix does not carry into later drawing.
 */
package com.valnero.animation.captions.titleAnimation;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnero.animation.captions.titleAnimation.appear.AppearAnimator;
import com.valnero.animation.captions.titleAnimation.circle.CircleAnimator;
import com.valnero.animation.captions.titleAnimation.disappear.DisappearAnimator;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class TitleAnimator extends CaptionLayout implements CaptionDrawer
{
	/**
	 * These defaults apply until the setters run: appear starts at 0 and lasts 1000, disappear
	 * lasts 1000, and the circle interval is 5000.
	 */
	public long mAppearBeginMs = 0;
	public long mAppearDurationMs = 1000;
	public long mDisappearDurationMs = 1000;
	public long mCircleIntervalMs = 1000 * 5;
	/**
	 * A null animator makes its phase draw the lines unchanged.
	 */
	public AppearAnimator mAppearAnimator;
	public DisappearAnimator mDisappearAnimator;
	public CircleAnimator mCircleAnimator;

	public TitleAnimator(long beginTimeMs, long endTimeMs, boolean vertical, float scale, float maxFontSize)
	{
		super(beginTimeMs, endTimeMs, vertical, scale, maxFontSize);
	}

	public TitleAnimator(LineInfo info)
	{
		super(info.getBeginTime(), info.getBeginTime() + info.getDuration(), info.isVertical(), 1, 1);
	}

	@Override
	public BoundsMatrix draw(Canvas canvas, long percentTimeMs, ArrayList<Bitmap> textBitmap, ArrayList<Bitmap> maskBitmap)
	{
		RectF rectF = null;
		if (textBitmap == null && maskBitmap == null)
			return null;
		ArrayList<CaptionLine> captionLines = cut2MultiLinesHorizontal(canvas, textBitmap);
		relocateLinesHorizontal(canvas, captionLines);
		long percentTimeS = percentTimeMs / 1000;
		// Before the appear window opens, nothing is drawn; only the lines' total bounds are
		// returned.
		if (percentTimeS < mAppearBeginMs)
		{
			rectF = getTotalRange(captionLines);
		}
		else if (percentTimeS < mAppearBeginMs + mAppearDurationMs)
		{
			canvas.save();
			// Progress runs from 0 to 1 across the window; with begin 0 and length 1000, a value
			// of 250 gives 0.25.
			float scale = (1.0f * (percentTimeS - mAppearBeginMs)) / mAppearDurationMs;
			if (mAppearAnimator != null && mAppearDurationMs > 0)
				rectF = mAppearAnimator.drawBitmapLines(canvas, percentTimeMs, captionLines, scale);
			else
				rectF = drawBitmapLinesHorizontal(canvas, captionLines, null);
			canvas.restore();
		}
		else
		{
			// The disappear phase covers the last mDisappearDurationMs before the end; end 10000
			// with disappear 1000 gives 9000.
			long lastAppearMoment = mEndTimeMs - mDisappearDurationMs;
			canvas.save();
			if (percentTimeS < lastAppearMoment)
			{
				if (mCircleAnimator != null && mCircleAnimator.getCircleIntervalMs() > 0)
					rectF = mCircleAnimator.drawBitmapLines(canvas, captionLines, percentTimeMs, mAppearDurationMs);
				else
					rectF = drawBitmapLinesHorizontal(canvas, captionLines, null);
			}
			else
			{
				// The denominator equals mDisappearDurationMs, so with 9000 to 10000 a value of
				// 9500 gives 0.5.
				float scale = (1.0f * (percentTimeS - lastAppearMoment)) / (mEndTimeMs - lastAppearMoment);
				if (mDisappearAnimator != null && mDisappearDurationMs > 0)
					rectF = mDisappearAnimator.drawBitmapLines(canvas, percentTimeMs, captionLines, scale);
				else
					rectF = drawBitmapLinesHorizontal(canvas, captionLines, null);
			}
			canvas.restore();
		}
		return new BoundsMatrix(rectF, null);
	}

	@Override
	public BoundsMatrix draw(Canvas canvas, long percentTimeMs, Bitmap... bitmap)
	{
		// Needs at least one bitmap; only the first is drawn, stretched from its full size into
		// the rect from getDrawRect.
		Bitmap drawBitmap = bitmap[0];
		float w = drawBitmap.getWidth() * 1f;
		float h = drawBitmap.getHeight() * 1f;
		Rect srcRect = new Rect(0, 0, drawBitmap.getWidth(), drawBitmap.getHeight());
		RectF dstRect = getDrawRect(canvas, w, h);
		canvas.drawBitmap(drawBitmap, srcRect, dstRect, null);
		return new BoundsMatrix(dstRect, null);
	}

	public void setAppearAnimator(int animationId, long appearTimeMs, long appearDurationMs)
	{
		// An unknown or -1 id gives a null animator, so the appear phase then draws plainly.
		mAppearAnimator = AppearAnimator.getAnimator(animationId);
		mAppearBeginMs = appearTimeMs;
		mAppearDurationMs = appearDurationMs;
	}

	public void setCircleAnimator(int animationId, long circleIntervalTimeMs)
	{
		// draw reads the interval back from the animator, not from mCircleIntervalMs.
		mCircleAnimator = CircleAnimator.getAnimator(animationId, circleIntervalTimeMs);
		mCircleIntervalMs = circleIntervalTimeMs;
	}

	public void setDisappearAnimator(int animationId, long disappearDurationTimeMs)
	{
		mDisappearAnimator = DisappearAnimator.getAnimator(animationId);
		mDisappearDurationMs = disappearDurationTimeMs;
	}
}
