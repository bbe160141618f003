/*
 * Range selector that stores the two thumb positions as ratios of the track and converts them to
 * values only when notifying. Both setters and touch moves keep 0 <= startRatio <= endRatio <= 1,
 * redraw, and report through OnRangeChangeListener. Touches also report DragMode through
 * OnRangeDraggingListener. The track is the view width minus one thumb width on each side, and
 * drawing and touch handling use the same mapping.
 */
package com.dalmeren.text.view.rangeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 范围选择条：左右两个滑块在[minValue, maxValue]间选出一段，拖动时回调数值和比例
 */
public class RangeView extends View {

    private float minValue = 0f;
    private float maxValue = 1f;
    /**
     * 两个滑块的位置，按总长的比例(0..1)
     */
    private float startRatio = 0f;
    private float endRatio = 1f;

    private float thumbWidth;
    private Paint maskPaint, rangePaint, thumbPaint;
    private boolean draggingStart, draggingEnd;

    private OnRangeChangeListener rangeChangeListener;
    private OnRangeDraggingListener draggingListener;

    public RangeView(Context context) {
        this(context, null);
    }

    public RangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = 12 * getResources().getDisplayMetrics().density;
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#99000000"));
        rangePaint = new Paint();
        rangePaint.setColor(Color.parseColor("#332F69FF"));
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(Color.parseColor("#2F69FF"));
    }

    /**
     * Changing the minimum or maximum does not move the thumbs or notify; the ratios stay the
     * same, and the next report uses the new bounds.
     */
    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * 按数值设置范围
     */
    public void setRange(float start, float end) {
        // For example, min 0, max 10, start 2 and end 8 give ratios 0.2 and 0.8.
        setRangeRatio((start - minValue) / (maxValue - minValue), (end - minValue) / (maxValue - minValue));
    }

    /**
     * 按比例设置范围，超出0..1的部分被截掉，并回调一次
     */
    public void setRangeRatio(float startRatio, float endRatio) {
        this.startRatio = Math.max(0f, Math.min(startRatio, 1f));
        // End is clamped against the new start, so an end below start collapses onto start; e.g.
        // (0.7, 0.3) becomes (0.7, 0.7).
        this.endRatio = Math.max(this.startRatio, Math.min(endRatio, 1f));
        invalidate();
        notifyRangeChange();
    }

    public void setRangeValueChangeListener(OnRangeChangeListener listener) {
        rangeChangeListener = listener;
    }

    public void setRangeDraggingChangeListener(OnRangeDraggingListener listener) {
        draggingListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float trackWidth = getWidth() - 2 * thumbWidth;
        float left = thumbWidth + trackWidth * startRatio;
        float right = thumbWidth + trackWidth * endRatio;
        // 选中范围外的部分盖上暗色
        canvas.drawRect(0, 0, left, getHeight(), maskPaint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(left, 0, right, getHeight(), rangePaint);
        // The start thumb sits just left of the range and the end thumb just right of it, so at
        // ratio 0 or 1 each thumb fills one of the edge margins.
        canvas.drawRect(left - thumbWidth, 0, left, getHeight(), thumbPaint);
        canvas.drawRect(right, 0, right + thumbWidth, getHeight(), thumbPaint);
    }

    /**
     * 按下时离得近的滑块跟随手指，松开时回调DRAGGING_END
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float trackWidth = getWidth() - 2 * thumbWidth;
        // The touch x is mapped back to a ratio and clamped, so dragging past either edge holds
        // the thumb at 0 or 1.
        float ratio = Math.max(0f, Math.min((event.getX() - thumbWidth) / trackWidth, 1f));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A tie, such as when both thumbs are at the same place, goes to the start thumb.
                if (Math.abs(ratio - startRatio) <= Math.abs(ratio - endRatio)) {
                    draggingStart = true;
                } else {
                    draggingEnd = true;
                }
                // Stops parent views, such as scroll containers, from taking over the gesture
                // while a thumb is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                notifyDragging(DragMode.DRAGGING_START);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingStart) {
                    // Start cannot pass end and end cannot pass start, so the thumbs can meet but
                    // never cross.
                    startRatio = Math.min(ratio, endRatio);
                } else if (draggingEnd) {
                    endRatio = Math.max(ratio, startRatio);
                }
                invalidate();
                // Notifies on every move event, even when the ratio has not changed.
                notifyRangeChange();
                notifyDragging(DragMode.DRAGGING);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggingStart = false;
                draggingEnd = false;
                notifyDragging(DragMode.DRAGGING_END);
                return true;
        }
        // Other actions, such as extra pointers, go to the default handling.
        return super.onTouchEvent(event);
    }

    private void notifyRangeChange() {
        if (rangeChangeListener != null) {
            float range = maxValue - minValue;
            // Converts the ratios back to values; e.g. min 5, max 15 and ratio 0.5 report 10.
            rangeChangeListener.onRangeChange(minValue + range * startRatio, minValue + range * endRatio, startRatio, endRatio);
        }
    }

    private void notifyDragging(DragMode mode) {
        if (draggingListener != null) {
            draggingListener.onDraggingChange(mode);
        }
    }

    public interface OnRangeChangeListener {
        /**
         * start/end为数值，startProcess/endProcess为比例(0..1)
         */
        void onRangeChange(float start, float end, float startProcess, float endProcess);
    }

    public interface OnRangeDraggingListener {
        void onDraggingChange(DragMode mode);
    }
}
