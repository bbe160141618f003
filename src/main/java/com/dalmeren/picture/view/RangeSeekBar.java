/*
 * A vertical range selector: it draws a bitmap slider hanging from a top line and another standing
 * on a bottom line, and dims the areas above the top line and below the bottom line with a
 * translucent mask. A touch is hit-tested against a band around each line, and a drag moves that
 * line through setTopLineY or setBottomLineY. Those setters clamp the line and report it to the
 * OnRangeChangeListener. topLineY, bottomLineY and touchState are shared by drawing, hit testing
 * and clamping. scopeHeight caps the bottom line, so set it before positions are set.
 */
package com.dalmeren.picture.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dalmeren.ui.R;

public class RangeSeekBar extends View {

	/**
	 * Upper bound for bottomLineY in the setters; while it is 0, setBottomLineY and setRange pull
	 * the bottom line to 0.
	 */
	private int scopeHeight = 0;
	private int topLineY;
	private int bottomLineY;
	private Bitmap downBitmap, downPressedBitmap, upBitmap, upPressedBitmap;
	private boolean topSliderEnabled, bottomSliderEnabled;
	/**
	 * 0 means no slider is held, 1 the top slider and 2 the bottom one; it also picks the pressed
	 * bitmap when drawing.
	 */
	private int touchState = 0;

	private int lineHeight = 0;

	private Paint maskPaint;
	private RectF topMaskRect, bottomMaskRect;

	private int minBitmapHeight = 0;

	/**
	 * ARGB black with alpha 0xb3, read only when maskPaint is first created.
	 */
	private int maskColor = 0xb3000000;

	private OnRangeChangeListener listener;

	private int maskMargin = 0;

	public RangeSeekBar(Context context) {
		this(context, null);
	}

	public RangeSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadBitmaps(context);
	}

	private void loadBitmaps(Context context) {
		Resources res = context.getResources();
		downBitmap = BitmapFactory.decodeResource(res, R.drawable.stitch_seek_down, null);
		downPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.stitch_seek_down, null);
		upBitmap = BitmapFactory.decodeResource(res, R.drawable.stitch_seek_up, null);
		upPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.stitch_seek_up, null);
		BitmapFactory.decodeResource(res, R.drawable.stitch_line, null);
	}

	private Paint paint;

	/**
	 * Sliders are centred horizontally and overlap their line by one pixel, e.g. view width 400
	 * and slider width 60 give x = 170.
	 */
	private void drawSlider(Canvas c, boolean top) {
		if (paint == null)
			paint = new Paint();
		if (top) {
			if (touchState == 1) {
				c.drawBitmap(downPressedBitmap, (getWidth() - getSlideWidth()) / 2, topLineY - 1, paint);
			} else {
				c.drawBitmap(downBitmap, (getWidth() - getSlideWidth()) / 2, topLineY - 1, paint);
			}
		} else {
			if (touchState == 2) {
				c.drawBitmap(upPressedBitmap, (getWidth() - getSlideWidth()) / 2, bottomLineY - getSliderHeight() + 1,
						paint);
			} else {
				c.drawBitmap(upBitmap, (getWidth() - getSlideWidth()) / 2, bottomLineY - getSliderHeight() + 1, paint);
			}
		}
	}

	/**
	 * Left and right edges are fixed from the width at the first draw, inset by 10dp; top and
	 * bottom follow the lines on every call.
	 */
	private void drawMask(Canvas c, boolean top) {
		if (maskPaint == null) {
			maskPaint = new Paint();
			maskPaint.setStyle(Paint.Style.FILL);
			maskPaint.setColor(maskColor);
		}
		if (topMaskRect == null) {
			topMaskRect = new RectF();
			topMaskRect.left = getMaskLeftOrRightMargin();
			topMaskRect.right = getWidth() - getMaskLeftOrRightMargin();
		}
		topMaskRect.top = -1;
		topMaskRect.bottom = topLineY;
		if (bottomMaskRect == null) {
			bottomMaskRect = new RectF();
			bottomMaskRect.left = getMaskLeftOrRightMargin();
			bottomMaskRect.right = getWidth() - getMaskLeftOrRightMargin();
		}
		bottomMaskRect.top = bottomLineY;
		bottomMaskRect.bottom = getHeight();
		if (top) {
			c.drawRect(topMaskRect, maskPaint);
		} else {
			c.drawRect(bottomMaskRect, maskPaint);
		}
	}

	/**
	 * One dp plus one pixel, e.g. 3 px at density 2.0.
	 */
	private int getLineHeight() {
		if (lineHeight == 0)
			lineHeight = dpToPx(1) + 1;
		return lineHeight;
	}

	private int getMaskLeftOrRightMargin() {
		if (maskMargin == 0)
			maskMargin = dpToPx(10);
		return maskMargin;
	}

	private int getMinBitmapHeight() {
		if (minBitmapHeight == 0)
			minBitmapHeight = dpToPx(30);
		return minBitmapHeight;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.bottomLineY = h;
	}

	/**
	 * All four bitmaps are measured by downBitmap alone.
	 */
	private int getSlideWidth() {
		return downBitmap.getWidth();
	}

	private int getSliderHeight() {
		return downBitmap.getHeight();
	}

	@Override
	public void onDraw(Canvas c) {
		if (topSliderEnabled) {
			drawSlider(c, true);
			drawMask(c, true);
		}
		if (bottomSliderEnabled) {
			drawSlider(c, false);
			drawMask(c, false);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchState = hitTest((int) x, (int) y);
				if (touchState != 0) {
					// keep the parent from intercepting while a slider is dragged
					getParent().requestDisallowInterceptTouchEvent(true);
					if (listener != null)
						listener.onSliderTouchChanged(touchState == 1, true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Half the slider height is subtracted or added so that the finger stays on the
				// slider's centre, e.g. slider height 60 and y = 300 give a top line at 270 or a
				// bottom line at 330.
				if (touchState == 1) {
					setTopLineY((int) (y - getSliderHeight() / 2));
				} else if (touchState == 2) {
					setBottomLineY((int) (y + getSliderHeight() / 2));
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			// The listener hears about the release only if a slider was grabbed, and touchState is
			// reset before the next gesture.
			case MotionEvent.ACTION_UP:
				if (listener != null) {
					if (touchState != 0)
						listener.onSliderTouchChanged(touchState == 1, false);
				}
				touchState = 0;
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		// Returning true for every event keeps the rest of the gesture coming even when no slider
		// was hit.
		return true;
	}

	/**
	 * Bands are open intervals reaching two slider heights into the slider's side, e.g. h = 60 and
	 * topLineY = 100 accept 40 < y < 300. Where the bands overlap, a touch in the upper half tests
	 * the bottom slider first, and one in the lower half tests the top slider first.
	 */
	private int hitTest(int x, int y) {
		if (y < getHeight() / 2) {
			if (isInRange(y, bottomLineY - getSliderHeight() * 2, bottomLineY + getSliderHeight()))
				return 2;
			else if (isInRange(y, topLineY - getSliderHeight(), topLineY + getSliderHeight() * 2))
				return 1;
		} else {
			if (isInRange(y, topLineY - getSliderHeight(), topLineY + getSliderHeight() * 2))
				return 1;
			else if (isInRange(y, bottomLineY - getSliderHeight() * 2, bottomLineY + getSliderHeight()))
				return 2;
		}

		return 0;
	}

	/**
	 * In onSliderTouchChanged, the first argument is true for the top slider, and the second is
	 * true at touch start and false at release.
	 */
	public interface OnRangeChangeListener {
		void onSliderTouchChanged(boolean topOrBottom, boolean isStartTouch);

		void onTopPositionChanged(RangeSeekBar seekBar, int topLineY, boolean isFromUser);

		void onBottomPositionChanged(RangeSeekBar seekBar, int bottomLineY, boolean isFromUser);
	}

	/**
	 * The minimum gap is applied first and the scopeHeight cap last, so the cap wins. E.g. top
	 * 100, gap 90 and request 150 give 191, and scopeHeight 180 then gives 180.
	 */
	public void setBottomLineY(int bottom) {
		this.bottomLineY = bottom;
		if (bottomLineY < topLineY + getMinBitmapHeight())
			bottomLineY = topLineY + getMinBitmapHeight() + 1;
		if (bottomLineY >= scopeHeight)
			bottomLineY = scopeHeight;
		if (listener != null)
			listener.onBottomPositionChanged(this, bottomLineY, true);
	}

	public void setBottomSliderEnable(boolean enable) {
		bottomSliderEnabled = enable;
		invalidate();
	}

	public void setMaskColor(int color) {
		this.maskColor = color;
	}

	public void setOnSeekBarChangeListener(RangeSeekBar.OnRangeChangeListener listener) {
		this.listener = listener;
	}

	public void setScopeHeight(int scopeHeight) {
		this.scopeHeight = scopeHeight;
	}

	// properties methods
	public void setTopLineY(int top) {
		// This mirrors setBottomLineY, and the floor at 0 wins over the gap, e.g. bottom 400, gap
		// 90 and request 350 give 309.
		this.topLineY = top;
		if (topLineY >= bottomLineY - getMinBitmapHeight())
			topLineY = bottomLineY - getMinBitmapHeight() - 1;
		if (topLineY < 0)
			topLineY = (int) 0;
		if (listener != null)
			listener.onTopPositionChanged(this, topLineY, true);
	}

	public void setTopSliderEnable(boolean enable) {
		topSliderEnabled = enable;
		invalidate();
	}

	/**
	 * Both ends are first held inside 0 to scopeHeight. Only the top is then moved to keep the
	 * gap, and it is floored at 0 again.
	 */
	public void setRange(int top, int bottom) {
		this.topLineY = top;
		this.bottomLineY = bottom;
		if (topLineY < 0)
			topLineY = (int) 0;
		if (bottomLineY >= scopeHeight)
			bottomLineY = scopeHeight;
		if (topLineY >= bottomLineY - getMinBitmapHeight())
			topLineY = bottomLineY - getMinBitmapHeight() - 1;
		if (topLineY < 0)
			topLineY = (int) 0;
		if (listener != null) {
			listener.onTopPositionChanged(this, topLineY, true);
			listener.onBottomPositionChanged(this, bottomLineY, true);
		}
	}

	/**
	 * Uses the system display metrics, and the int cast truncates, e.g. density 1.5 gives
	 * dpToPx(1) = 1.
	 */
	public static int dpToPx(int dps) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, Resources.getSystem().getDisplayMetrics());
	}

	/**
	 * Both bounds are exclusive, so a value equal to either one is out of range.
	 */
	public static boolean isInRange(int value, int left, int right) {
		return value > left && value < right;
	}
}
