/*
 * Fades the caption in by interpolating alpha between two values, easing it, and drawing the lines
 * with that paint alpha.
 */
package com.valnero.animation.captions.titleAnimation.appear;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

public class EasyInAppearAnimation extends AppearAnimator
{
	public float mAlphaBegin = 0;
	public float mAlphaEnd = 0;

	public EasyInAppearAnimation(float alphaBegin, float alphaEnd)
	{
		mAlphaBegin = alphaBegin;
		mAlphaEnd = alphaEnd;
	}

	@Override
	public RectF drawBitmapLines(Canvas canvas, long percentTimeMs, ArrayList<CaptionLine> captionLines, float percent)
	{
		float alpha = mAlphaBegin + (mAlphaEnd - mAlphaBegin) * percent;
		// The eased value a becomes paint alpha (int)(a × 255), so 1 gives 255.
		alpha = trans2EasyInEasyOut(alpha);
		Paint paint = new Paint();
		paint.setAlpha((int)(alpha * 255));
		return drawBitmapLinesHorizontal(canvas, captionLines, paint);
	}
}
