/*
 * Draws a pie-style progress mark: a translucent dark disc with a lighter wedge that sweeps
 * clockwise from the top in proportion to progress. setProgress and setmDiameter only store a
 * value and ask for a redraw. onDraw reads both, together with the current view size, on every
 * pass.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 饼状下载进度：半透明底上按百分比画出扇形
 */
public class PieProgressView extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    /** 饼的直径，0表示取控件宽高较小的一边 */
    private int mDiameter;

    public PieProgressView(Context context) {
        this(context, null);
    }

    public PieProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(Color.parseColor("#80000000"));
        piePaint.setColor(Color.parseColor("#CCFFFFFF"));
    }

    /** 进度0到100 */
    public void setProgress(int progress) {
        // Clamped to 0..100 so the sweep in onDraw stays within 0..360 degrees; for example, 150
        // becomes 100, a full disc.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setmDiameter(int diameter) {
        this.mDiameter = diameter;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With mDiameter at 0 or below, the smaller side is used. The next line caps the result at
        // that side and halves it, and the drawn circle uses the result as its diameter: a 200x100
        // view gives size 50, a disc of radius 25 centred at (100, 50).
        float diameter = mDiameter > 0 ? mDiameter : Math.min(getWidth(), getHeight());
        float size = Math.min(diameter, Math.min(getWidth(), getHeight())) * 0.5f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, size / 2, backPaint);
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        // A start angle of -90 begins at the top, and progress 25 sweeps 90 degrees; useCenter
        // true closes the arc to the centre so it reads as a wedge.
        canvas.drawArc(oval, -90, progress * 360 / 100f, true, piePaint);
    }
}
