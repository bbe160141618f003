/*
 * Draws a circular countdown: a gradient-filled disc with a time string centred on it, inside a
 * grey ring. A gradient arc grows clockwise over the ring from the top as progress rises.
 * setTimeProgress updates the text and fraction and requests a redraw. onSizeChanged sets the
 * square drawing area and builds the gradient shaders for the disc and the arc, so drawing depends
 * on it having run first.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.dalmeren.ui.R;
import com.dalmeren.util.DisplayUtils;

public class CountTimeView extends View {

    private Paint ringPaint;
    private Paint gradientPaint;
    private Paint textPaint;//绘制文字画笔

    private int viewWidth;
    private int viewHeight;
    private Context context;
    private float radius;
    /**
     * Added to the disc radius in raw pixels, not converted from dp.
     */
    private float radiusOffset = 10;
    private int[] gradientColors = new int[4];
    private float[] gradientPositions = new float[4];
    private String timeText = "00:00";
    /**
     * Starts as a dp value and is replaced with pixels in initPaints; strokeWidth works the same
     * way.
     */
    private int textSize = 11;
    private Rect textBounds = new Rect();
    private int textColor;

    /**
     * Fraction of the ring to fill: 0 draws no arc, 1 draws a full circle.
     */
    private float progress = 0f;//进度百分比
    private Paint progressPaint;
    private float strokeWidth = 6f;
    private int ringColor; //外部环颜色
    private RectF arcBounds = new RectF();

    public CountTimeView(Context context) {
        super(context);
        initPaints(context);
    }

    public CountTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void drawCenterText(Canvas canvas) {
        canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, radius, gradientPaint);
        textPaint.getTextBounds(timeText, 0, timeText.length(), textBounds);
        // Centres by the measured glyph bounds: text 60px wide and 20px high in a 200px square is
        // drawn at x=70, baseline y=110.
        canvas.drawText(timeText, viewWidth / 2f - textBounds.width() / 2f, viewHeight / 2f + textBounds.height() / 2f, textPaint);
    }

    public void setTimeProgress(String info, float progress) {
        this.timeText = info;
        // Stored unchecked, as is the text; the sweep drawn is 360 times this value.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The disc and text are drawn first, then the ring over them.
        drawCenterText(canvas);
        drawProgressRing(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both sizes take the smaller dimension, and drawing starts at the top-left, so in a
        // non-square view the indicator sits against the left or top edge. For 300x200 the side is
        // 200 and the radius 200/4 + 10 = 60.
        viewHeight = w > h ? h : w;
        viewWidth = w > h ? h : w;
        radius = (viewWidth * 1.0f) / 4 + radiusOffset;

        // The shaders use pixel coordinates, so they are rebuilt on each resize; the gradient runs
        // diagonally from the top-left to the bottom-right corner of the square.
        gradientPaint.setShader(new LinearGradient(0, 0, viewWidth, viewHeight, gradientColors, gradientPositions, Shader.TileMode.CLAMP));
        progressPaint.setShader(new LinearGradient(0, 0, viewWidth, viewHeight, gradientColors, gradientPositions, Shader.TileMode.CLAMP));
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void initPaints(Context context) {
        this.context = context;
        gradientColors[0] = Color.parseColor("#df7897");
        gradientColors[1] = Color.parseColor("#df679c");
        gradientColors[2] = Color.parseColor("#b45cb8");
        gradientColors[3] = Color.parseColor("#aa5dbd");
        gradientPositions[0] = 0;
        gradientPositions[1] = .33f;
        gradientPositions[2] = .66f;
        gradientPositions[3] = 1;
        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Converts in place; this runs once per instance, so the dp value is converted only once.
        textSize = DisplayUtils.dpToPx(this.context, textSize);
        textColor = ContextCompat.getColor(this.context, R.color.color_white_ffffff);
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        strokeWidth = DisplayUtils.dpToPx(this.context, strokeWidth);
        ringColor = ContextCompat.getColor(this.context, R.color.color_gray_c2d2ea);
        //外部画笔
        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setAntiAlias(true);

        //进度画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    private void drawProgressRing(Canvas canvas) {
        // Inset by half the stroke so the ring's stroke stays inside the square.
        arcBounds.left = strokeWidth / 2;
        arcBounds.right = viewWidth - strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.bottom = viewHeight - strokeWidth / 2;
        canvas.drawArc(arcBounds, -90, 360, false, ringPaint);//画一个弧
        // Skipped at zero. Otherwise the sweep starts at -90 degrees (the top), so progress 0.25
        // sweeps 90 degrees to the three o'clock position.
        if (progress != 0)
            canvas.drawArc(arcBounds, -90, 360 * progress, false, progressPaint);
    }
}
