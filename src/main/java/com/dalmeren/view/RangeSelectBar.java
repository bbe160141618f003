/*
 * Lets the user choose a time range in microseconds by dragging one of two handles along a bar.
 * toX and toTimeUs convert between time and x, mapping 0..totalTimeUs onto the width minus one
 * handle width at each end. A touch-down picks the nearer handle. Moves clamp the range to at
 * least MIN_RANGE_US and to 0..totalTimeUs. The release reports the final range to the listener
 * once. The setters write values directly, without the drag clamps, and setEndTimeUs can lengthen
 * the bar.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dalmeren.ui.R;

/**
 * 时间区间选择条：拖动左右两端选择开始和结束时间（微秒），整条表示0到totalTimeUs
 */
public class RangeSelectBar extends View {

    public interface RangeChangeListener {
        void onRangeChanged(long startUs, long endUs);
    }

    /** 整条默认表示的时长 */
    private static final long DEFAULT_TOTAL_US = 10_000_000L;
    /** 区间最短 */
    private static final long MIN_RANGE_US = 500_000L;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * 12dp converted to pixels. It is also the padding at each end of the track, so handles drawn
     * outside the range stay in view.
     */
    private final float handleWidth;
    private long totalTimeUs = DEFAULT_TOTAL_US;
    private long beginTimeUs;
    /**
     * The initial selection is 0 to 3 s on a 10 s bar.
     */
    private long endTimeUs = 3_000_000L;
    /** 0 无，1 左端，2 右端 */
    private int dragging;
    private RangeChangeListener changeListener;

    public RangeSelectBar(Context context) {
        this(context, null);
    }

    public RangeSelectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        trackPaint.setColor(ContextCompat.getColor(context, R.color.color_gray_c2d2ea));
        rangePaint.setColor(ContextCompat.getColor(context, R.color.color_red_FD4274));
        rangePaint.setAlpha(120);
        handlePaint.setColor(ContextCompat.getColor(context, R.color.color_red_FD4274));
    }

    public void setChangeListener(RangeChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public long getBeginTimeUs() {
        return beginTimeUs;
    }

    public void setBeginTimeUs(long beginTimeUs) {
        // Negative values are raised to 0; the gap to endTimeUs is enforced only while dragging.
        this.beginTimeUs = Math.max(0, beginTimeUs);
        invalidate();
    }

    public long getEndTimeUs() {
        return endTimeUs;
    }

    /** 结束时间超过整条时长时，整条随之加长 */
    public void setEndTimeUs(long endTimeUs) {
        this.endTimeUs = endTimeUs;
        // The bar never gets shorter than 10 s. An end of 15,000,000 makes it 15 s long, while
        // 4,000,000 keeps it at 10 s. Because toX scales by totalTimeUs, this also moves where the
        // begin handle is drawn.
        totalTimeUs = Math.max(DEFAULT_TOTAL_US, endTimeUs);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // The track is the middle third of the height, inset by one handle width at each end.
        rect.set(handleWidth, h / 3, getWidth() - handleWidth, h * 2 / 3);
        canvas.drawRect(rect, trackPaint);
        float left = toX(beginTimeUs);
        float right = toX(endTimeUs);
        rect.set(left, 0, right, h);
        canvas.drawRect(rect, rangePaint);
        // The left handle sits just outside the range on its left and the right handle just
        // outside on its right, so neither covers the selected span.
        rect.set(left - handleWidth, 0, left, h);
        canvas.drawRect(rect, handlePaint);
        rect.set(right, 0, right + handleWidth, h);
        canvas.drawRect(rect, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle wins and a tie goes to the left one; with begin at x=80 and
                // end at x=120, a touch at x=100 is equally near both, so it picks 1.
                dragging = Math.abs(x - toX(beginTimeUs)) <= Math.abs(x - toX(endTimeUs)) ? 1 : 2;
                // Keeps a scrolling parent from taking over the gesture during the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                long timeUs = toTimeUs(x);
                if (dragging == 1) {
                    // Begin stays at least 0.5 s before end: with end at 3,000,000, a drag to
                    // 2,800,000 stops at 2,500,000. The 0 floor is applied last, so it wins when
                    // end is under 0.5 s.
                    beginTimeUs = Math.min(timeUs, endTimeUs - MIN_RANGE_US);
                    beginTimeUs = Math.max(0, beginTimeUs);
                } else if (dragging == 2) {
                    // Likewise, end stays 0.5 s after begin, but the totalTimeUs ceiling is
                    // applied last and wins near the bar's end.
                    endTimeUs = Math.max(timeUs, beginTimeUs + MIN_RANGE_US);
                    endTimeUs = Math.min(totalTimeUs, endTimeUs);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener hears only the final range, on release or cancel, and only if a
                // drag actually began.
                if (dragging != 0 && changeListener != null) {
                    changeListener.onRangeChanged(beginTimeUs, endTimeUs);
                }
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private float toX(long timeUs) {
        // With a width of 524px and 12px handles, 500px is usable; 2.5 s of 10 s maps to 12 + 125
        // = 137.
        return handleWidth + (getWidth() - 2 * handleWidth) * timeUs / (float) totalTimeUs;
    }

    private long toTimeUs(float x) {
        float width = getWidth() - 2 * handleWidth;
        // The width check avoids dividing by zero before layout. Clamping the fraction maps
        // touches on the padding or outside the view to 0 or totalTimeUs.
        float fraction = width <= 0 ? 0 : (x - handleWidth) / width;
        return (long) (Math.max(0, Math.min(1, fraction)) * totalTimeUs);
    }
}
