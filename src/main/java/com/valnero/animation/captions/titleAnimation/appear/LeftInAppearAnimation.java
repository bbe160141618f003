/*
 * Slides the caption block in from the left edge to its laid-out position.
 */
package com.valnero.animation.captions.titleAnimation.appear;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

public class LeftInAppearAnimation extends AppearAnimator
{

	@Override
	public RectF drawBitmapLines(Canvas canvas, long percentTimeMs, ArrayList<CaptionLine> captionLines, float percent)
	{
		RectF oral = getTotalRange(captionLines);
		// The start offset puts the block's right edge at x = 0; right 400 gives -400, and
		// progress 0.25 gives -300.
		float srcX = 0 - oral.right;
		float currentX = srcX + (0 - srcX) * percent;
		canvas.translate(currentX, 0);
		RectF drawRect = drawBitmapLinesHorizontal(canvas, captionLines, null);
		// The bounds are shifted by the same offset that the canvas was translated by.
		drawRect.left = drawRect.left + currentX;
		drawRect.right = drawRect.right + currentX;
		return drawRect;
	}

}
