/*
 * Slides the caption block up from below into its laid-out position as progress goes from 0 to 1.
 */
package com.valnero.animation.captions.titleAnimation.appear;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

public class BottomInAppearAnimation extends AppearAnimator
{

	@Override
	public RectF drawBitmapLines(Canvas canvas, long percentTimeMs, ArrayList<CaptionLine> captionLines, float percent)
	{
		RectF oral = getTotalRange(captionLines);
		float height = canvas.getHeight();
		// The start offset is half the gap from the block's top to the canvas bottom; height 1000
		// and top 600 give 200, and progress 0.5 gives 100.
		float srcY = (height - oral.top) / 2;
		float currentY = srcY + (0 - srcY) * percent;
		canvas.translate(0, currentY);
		RectF drawRect = drawBitmapLinesHorizontal(canvas, captionLines, null);
		// The same offset is added to the returned bounds, so they report where the block was
		// drawn after the translate.
		drawRect.top = drawRect.top + currentY;
		drawRect.bottom = drawRect.bottom + currentY;
		return drawRect;
	}
}
