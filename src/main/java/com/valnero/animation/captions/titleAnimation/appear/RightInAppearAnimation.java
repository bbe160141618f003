/*
 * Slides the caption block in from the right edge to its laid-out position.
 */
package com.valnero.animation.captions.titleAnimation.appear;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

public class RightInAppearAnimation extends AppearAnimator
{

	@Override
	public RectF drawBitmapLines(Canvas canvas, long percentTimeMs, ArrayList<CaptionLine> captionLines, float percent)
	{
		RectF oral = getTotalRange(captionLines);
		float width = canvas.getWidth();
		// The start offset puts the block's left edge on the canvas's right edge; width 1080 and
		// left 200 give 880, and progress 0.5 gives 440.
		float srcX = width - oral.left;
		float currentX = srcX + (0 - srcX) * percent;
		canvas.translate(currentX, 0);
		RectF drawRect = drawBitmapLinesHorizontal(canvas, captionLines, null);
		// The bounds are shifted horizontally by the same offset as the translate.
		drawRect.left = drawRect.left + currentX;
		drawRect.right = drawRect.right + currentX;
		return drawRect;
	}
}
