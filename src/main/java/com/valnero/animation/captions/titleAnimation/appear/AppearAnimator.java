/*
 * An abstract base for appear effects plus a factory that maps an integer id to one of its
 * subclasses. Each subclass draws the lines at a given progress from 0 to 1, using layout helpers
 * inherited from CaptionLayout, and returns the drawn bounds.
 */
package com.valnero.animation.captions.titleAnimation.appear;

import app.animation.effect.CaptionLayout;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

public abstract class AppearAnimator extends CaptionLayout
{
	public static final int APPEAR_ANIMATOR_TYPE_NONE = -1;
	public static final int APPEAR_ANIMATOR_TYPE_ZOOM_IN = 0;
	public static final int APPEAR_ANIMATOR_TYPE_ZOOM_OUT = 1;
	public static final int APPEAR_ANIMATOR_TYPE_LEFT_IN = 2;
	public static final int APPEAR_ANIMATOR_TYPE_RIGHT_IN = 3;
	public static final int APPEAR_ANIMATOR_TYPE_TOP_IN = 4;
	public static final int APPEAR_ANIMATOR_TYPE_BOTTOM_IN = 5;
	public static final int APPEAR_ANIMATOR_TYPE_ROTATE_IN = 6;
	public static final int APPEAR_ANIMATOR_TYPE_EASY_IN = 7;
	public static final int APPEAR_ANIMATOR_TYPE_WORD_BY_WORD = 8;

	/**
	 * percent is the appear progress from 0 to 1. TitleAnimator calls this between canvas.save and
	 * restore, so subclasses may change the canvas transform.
	 */
	public abstract RectF drawBitmapLines(Canvas canvas, long percentTimeMs, ArrayList<CaptionLine> captionLines, float percent);

	/**
	 * Id -1 and any unlisted id return null, which TitleAnimator treats as drawing with no effect.
	 */
	public static AppearAnimator getAnimator(int animatorType)
	{
		AppearAnimator animation = null;
		switch (animatorType)
		{
			case APPEAR_ANIMATOR_TYPE_NONE:
				break;
			case APPEAR_ANIMATOR_TYPE_ZOOM_IN:
				animation = new ScaleChangeAppearAnimation(0, 1);
				break;
			case APPEAR_ANIMATOR_TYPE_ZOOM_OUT:
				// Starts 20% larger and shrinks to normal size; halfway it is 1.1.
				animation = new ScaleChangeAppearAnimation(1.2f, 1);
				break;
			case APPEAR_ANIMATOR_TYPE_LEFT_IN:
				animation = new LeftInAppearAnimation();
				break;
			case APPEAR_ANIMATOR_TYPE_RIGHT_IN:
				animation = new RightInAppearAnimation();
				break;
			case APPEAR_ANIMATOR_TYPE_TOP_IN:
				animation = new TopInAppearAnimation();
				break;
			case APPEAR_ANIMATOR_TYPE_BOTTOM_IN:
				animation = new BottomInAppearAnimation();
				break;
			case APPEAR_ANIMATOR_TYPE_ROTATE_IN:
				animation = new RotateAppearAnimation();
				break;
			case APPEAR_ANIMATOR_TYPE_EASY_IN:
				animation = new EasyInAppearAnimation(0, 1);
				break;
			case APPEAR_ANIMATOR_TYPE_WORD_BY_WORD:
				// Id 8 is also tested by its literal value in TitleAnimationCaptionStyle to size
				// the word-by-word appear duration.
				animation = new WordByWordAppearAnimation();
				break;
			default:
				break;
		}
		return animation;
	}
}
