package com.valnero.animation.captions.titleAnimation.disappear;

import app.animation.effect.CaptionLayout;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.valnero.animation.captions.titleAnimation.appear.AppearAnimator;
import com.valnero.animation.captions.titleAnimation.appear.BottomInAppearAnimation;
import com.valnero.animation.captions.titleAnimation.appear.EasyInAppearAnimation;
import com.valnero.animation.captions.titleAnimation.appear.LeftInAppearAnimation;
import com.valnero.animation.captions.titleAnimation.appear.RightInAppearAnimation;
import com.valnero.animation.captions.titleAnimation.appear.RotateAppearAnimation;
import com.valnero.animation.captions.titleAnimation.appear.ScaleChangeAppearAnimation;
import com.valnero.animation.captions.titleAnimation.appear.TopInAppearAnimation;

import java.util.ArrayList;

/**
 * Disappear effects: each one is an appear effect played backwards, so percent 0 (start of the
 * disappear phase) draws the text at rest and percent 1 draws it gone.
 */
public class DisappearAnimator
{
	/**
	 * NONE and any id outside 0..7 make getAnimator return null.
	 */
	public static final int DISAPPEAR_ANIMATOR_TYPE_NONE = -1;
	public static final int DISAPPEAR_ANIMATOR_TYPE_ZOOM_IN = 0;
	public static final int DISAPPEAR_ANIMATOR_TYPE_ZOOM_OUT = 1;
	public static final int DISAPPEAR_ANIMATOR_TYPE_LEFT_OUT = 2;
	public static final int DISAPPEAR_ANIMATOR_TYPE_TOP_OUT = 3;
	public static final int DISAPPEAR_ANIMATOR_TYPE_RIGHT_OUT = 4;
	public static final int DISAPPEAR_ANIMATOR_TYPE_BOTTOM_OUT = 5;
	public static final int DISAPPEAR_ANIMATOR_TYPE_ROTATE_OUT = 6;
	public static final int DISAPPEAR_ANIMATOR_TYPE_EASY_OUT = 7;

	/**
	 * Must not be null; drawBitmapLines calls it with no check, and getAnimator never passes null.
	 */
	public AppearAnimator mAppearAnimator;

	public DisappearAnimator(AppearAnimator appearAnimator)
	{
		mAppearAnimator = appearAnimator;
	}

	public RectF drawBitmapLines(Canvas canvas, long percentTimeMs, ArrayList<CaptionLayout.CaptionLine> captionLines, float percent)
	{
		// Reversing percent plays the appear effect backwards, e.g. disappear at 0.25 draws appear
		// at 0.75.
		return mAppearAnimator.drawBitmapLines(canvas, percentTimeMs, captionLines, 1 - percent);
	}

	/**
	 * Maps a disappear type id to a new animator; NONE and unknown ids return null, which
	 * TitleAnimator draws as plain text.
	 */
	public static DisappearAnimator getAnimator(int animatorType)
	{
		AppearAnimator reverse = null;
		switch (animatorType)
		{
			case DISAPPEAR_ANIMATOR_TYPE_ZOOM_IN:
				// Grows from normal size to 120%.
				reverse = new ScaleChangeAppearAnimation(1.2f, 1);
				break;
			case DISAPPEAR_ANIMATOR_TYPE_ZOOM_OUT:
				// Shrinks from normal size to nothing.
				reverse = new ScaleChangeAppearAnimation(0, 1);
				break;
			case DISAPPEAR_ANIMATOR_TYPE_LEFT_OUT:
				reverse = new LeftInAppearAnimation();
				break;
			case DISAPPEAR_ANIMATOR_TYPE_TOP_OUT:
				reverse = new TopInAppearAnimation();
				break;
			case DISAPPEAR_ANIMATOR_TYPE_RIGHT_OUT:
				reverse = new RightInAppearAnimation();
				break;
			case DISAPPEAR_ANIMATOR_TYPE_BOTTOM_OUT:
				reverse = new BottomInAppearAnimation();
				break;
			case DISAPPEAR_ANIMATOR_TYPE_ROTATE_OUT:
				reverse = new RotateAppearAnimation();
				break;
			case DISAPPEAR_ANIMATOR_TYPE_EASY_OUT:
				reverse = new EasyInAppearAnimation(0, 1);
				break;
			default:
				break;
		}
		// A new instance on every call, so no animator is shared between captions.
		return reverse == null ? null : new DisappearAnimator(reverse);
	}
}
