/*
 * Slides the caption block down from above into its laid-out position.
 */
package com.valnero.animation.captions.titleAnimation.appear;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

public class TopInAppearAnimation extends AppearAnimator
{

	@Override
	public RectF drawBitmapLines(Canvas canvas, long percentTimeMs, ArrayList<CaptionLine> captionLines, float percent)
	{
		RectF oral = getTotalRange(captionLines);
		float height = 0;
		// With height fixed at 0, the start offset is minus half the block's bottom; bottom 300
		// gives -150, and progress 0.5 gives -75.
		float srcY = (height - oral.bottom) / 2;
		float currentY = srcY + (0 - srcY) * percent;
		canvas.translate(0, currentY);
		RectF drawRect = drawBitmapLinesHorizontal(canvas, captionLines, null);
		// The bounds are shifted vertically by the same offset as the translate.
		drawRect.top = drawRect.top + currentY;
		drawRect.bottom = drawRect.bottom + currentY;
		return drawRect;

	}
}
