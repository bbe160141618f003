/*
 * Draws four L-shaped corner marks, one at each corner of the view, using a line length, stroke
 * width and color read from the FourRoundView XML attributes. init reads the attributes and
 * prepares the Paint once. onSizeChanged stores the current size, and onDraw uses it to place the
 * marks.
 */
package com.dalmeren.dissolvekge.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dalmeren.ui.R;

public class FourRoundView extends View {
    private Paint paint;
    /**
     * Length of each arm of a corner mark, in pixels; the default is 20dp.
     */
    private float lineWidth;
    private float strokeWidth;
    private int lineColor;

    /**
     * Zero until the first onSizeChanged, so before then every mark is drawn at the origin.
     */
    private int width;
    private int height;

    public FourRoundView(Context context) {
        this(context, null);
    }

    public FourRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FourRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FourRoundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context ctx, AttributeSet attrs){

        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.FourRoundView);
        // getDimension returns pixels, so the defaults are converted with dpToPx to match.
        lineWidth = ta.getDimension(R.styleable.FourRoundView_lineWidth, dpToPx(20));
        strokeWidth = ta.getDimension(R.styleable.FourRoundView_strokeWidth, dpToPx(10));
        lineColor = ta.getColor(R.styleable.FourRoundView_lineColor, 0xFFFF0000);
        // recycle hands the TypedArray back to the system; it must not be read after this.
        ta.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lineColor);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 左上角
        canvas.drawLine(0f, 0f, lineWidth, 0f, paint);
        canvas.drawLine(0f, 0f, 0f, lineWidth, paint);

        // Bottom-left corner: a vertical arm up from the bottom edge, then a horizontal arm along
        // it.
        canvas.drawLine(0f, height-lineWidth, 0f, height, paint);
        canvas.drawLine(0f, height, lineWidth, height, paint);


        // Top-right corner: a horizontal arm ending at the right edge, then a vertical arm down
        // from the top.
        canvas.drawLine(width-lineWidth, 0f, width, 0f, paint);
        canvas.drawLine(width, 0f, width, lineWidth, paint);


        // Bottom-right corner: both arms meet at (width, height).
        canvas.drawLine(width, height-lineWidth, width, height, paint);
        canvas.drawLine(width-lineWidth, height, width, height, paint);

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    public int dpToPx(float dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 10dp at density
        // 1.75 gives 17.5, plus 0.5 is 18.0, so the result is 18.
        return (int) (dpValue * scale + 0.5f);
    }
}
