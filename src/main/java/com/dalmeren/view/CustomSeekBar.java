/*
 * Draws a track, a filled part up to the thumb, and a round thumb, and maps touch x positions to
 * integer progress. Every change, whether from code or from touch, goes through updateProgress,
 * which clamps, redraws and notifies. toX and the touch handler are inverse mappings over a track
 * inset by the thumb radius at both ends.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dalmeren.ui.R;

/**
 * 分档的进度条：进度为minProgress到maxProgress之间的整数，拖动时落在最近的一档
 */
public class CustomSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(CustomSeekBar customSeekBar, boolean isProgressChanged, boolean isDoingByTouch);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int minProgress = 0;
    private int maxProgress = 100;
    private int progress;
    private OnProgressChangedListener listener;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 9dp converted to pixels. The line widths are a third of it, and the
        // default height is three times it.
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
        trackPaint.setColor(ContextCompat.getColor(context, R.color.color_gray_c2d2ea));
        trackPaint.setStrokeWidth(thumbRadius / 3);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.color_red_FD4274));
        progressPaint.setStrokeWidth(thumbRadius / 3);
        thumbPaint.setColor(ContextCompat.getColor(context, R.color.white));
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
        // Clamps the current value again to the new bounds and notifies the listener.
        setProgress(progress);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        setProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    private void updateProgress(int value, boolean byTouch) {
        // Example: with bounds 0..100, a value of 150 becomes 100. If min exceeds max, min wins
        // because it is applied last.
        int clamped = Math.max(minProgress, Math.min(maxProgress, value));
        // The listener is called even when nothing changed, with isProgressChanged set to false.
        boolean changed = clamped != progress;
        progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, changed, byTouch);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec. The height wraps to three thumb radii unless the
        // spec fixes it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float x = toX(progress);
        // The drawing order is track, then progress, then thumb, so the thumb covers the line
        // ends.
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, trackPaint);
        canvas.drawLine(thumbRadius, y, x, y, progressPaint);
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // There is no break: a press also sets progress by falling through to the shared
                // mapping below.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float width = getWidth() - 2 * thumbRadius;
                // Example: a width of 300 and a radius of 27 leave a 246px track. A touch at x=150
                // gives (150-27)/246 = 0.5, which is progress 50 on 0..100. Touches past either
                // end give fractions outside 0..1, which updateProgress clamps.
                float fraction = width <= 0 ? 0 : (event.getX() - thumbRadius) / width;
                updateProgress(minProgress + Math.round(fraction * (maxProgress - minProgress)), true);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private float toX(int value) {
        int span = maxProgress - minProgress;
        // An empty or inverted range pins the thumb to the left end.
        float fraction = span <= 0 ? 0 : (float) (value - minProgress) / span;
        return thumbRadius + fraction * (getWidth() - 2 * thumbRadius);
    }
}
