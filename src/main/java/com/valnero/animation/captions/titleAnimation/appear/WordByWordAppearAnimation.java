/*
 * Shows the caption by handing progress to an inherited three-argument drawBitmapLines overload;
 * percentTimeMs is not used.
 */
package com.valnero.animation.captions.titleAnimation.appear;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

public class WordByWordAppearAnimation extends AppearAnimator
{
	@Override
	public RectF drawBitmapLines(Canvas canvas, long percentTimeMs, ArrayList<CaptionLine> captionLines, float percent)
	{
		RectF drawRect = drawBitmapLines(canvas, captionLines, percent);
		return drawRect;
	}

}
