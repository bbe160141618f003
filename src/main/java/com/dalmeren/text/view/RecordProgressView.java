/*
 * Horizontal progress bar for recording: a plain track that a four-colour gradient bar covers from
 * the left, with a length set by progress. onSizeChanged stores the size and rebuilds the gradient
 * to span the full width. onDraw paints both rectangles from that stored state.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音进度条
 */
public class RecordProgressView extends View {
    private int height;
    private int width;
    private Paint backgroundPaint, progressPaint;     //底色，前景色
    private int[] gradientColors = new int[4];         //进度条渐变色

    /**
     * A fraction of the width: 0.25 on a 400-px view fills 100 px, and 1.0 fills it all.
     */
    private double progress = 0;
    public RecordProgressView(Context context) {
        super(context);
        initView(context);
    }
    private void initView(Context context) {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#EEF1F6"));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        gradientColors[0] = Color.parseColor("#FFE068");
        gradientColors[1] = Color.parseColor("#FF5191");
        gradientColors[2] = Color.parseColor("#2F69FF");
        gradientColors[3] = Color.parseColor("#2F8AFF");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        // Because the gradient spans the whole width, a partial bar shows only the starting
        // colours rather than a compressed gradient.
        canvas.drawRect(0, 0, (float) (width * progress), height, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.height = h;
        this.width = w;

        //此步骤一定要放到onSizeChanged里面进行，否则一些view的宽高值会取不到
        LinearGradient linearGradient = new LinearGradient(0, (float) (this.height / 2.0), this.width, (float) (this.height / 2.0), gradientColors, null, Shader.TileMode.CLAMP);;
        progressPaint.setShader(linearGradient);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setProgress(double progress){
        this.progress = progress;
        // postInvalidate schedules a redraw and may be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
}
