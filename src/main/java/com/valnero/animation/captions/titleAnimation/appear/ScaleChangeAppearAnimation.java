/*
 * Scales the caption block about its centre from a start factor to an end factor as progress goes
 * from 0 to 1.
 */
package com.valnero.animation.captions.titleAnimation.appear;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

public class ScaleChangeAppearAnimation extends AppearAnimator
{
	public float mScaleBegin = 0;
	public float mScaleEnd = 0;

	public ScaleChangeAppearAnimation(float begin, float end)
	{
		mScaleBegin = begin;
		mScaleEnd = end;
	}

	@Override
	public RectF drawBitmapLines(Canvas canvas, long percentTimeMs, ArrayList<CaptionLine> captionLines, float percent)
	{
		RectF oral = getTotalRange(captionLines);
		float centerX = oral.centerX();
		float centerY = oral.centerY();
		
		// Scaling is linear; begin 0 and end 1 at progress 0.3 give 0.3. No save or restore is
		// done here; the caller's save and restore clears the scale.
		float scale = mScaleBegin + (mScaleEnd - mScaleBegin) * percent;
		canvas.scale(scale, scale, centerX, centerY);
		RectF drawRect = drawBitmapLinesHorizontal(canvas, captionLines, null);
		 
		return drawRect;
	}
	

}
