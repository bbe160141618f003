/*
 * Makes the button's background act as a progress bar while progress lies strictly between
 * minProgress and maxProgress. A track drawable becomes the background, and a rounded fill, sized
 * to the fraction of the range, is drawn beneath the text. XML attributes supply the colours,
 * corner radius, inset and range. setProgress swaps the background and triggers onDraw, which
 * paints the fill before letting the button draw its own text.
 */
package com.dalmeren.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.dalmeren.ui.R;

/**
 * 带进度的按钮：进度在背景上从左往右填充，文字画在进度之上
 */
public class ProgressButton extends AppCompatButton {

    /**
     * The three drawables share cornerRadius. normalDrawable is the idle background,
     * progressBackDrawable is the track behind the fill, and progressDrawable is the fill itself.
     */
    private final GradientDrawable normalDrawable = new GradientDrawable();
    private final GradientDrawable progressDrawable = new GradientDrawable();
    private final GradientDrawable progressBackDrawable = new GradientDrawable();
    private float cornerRadius;
    /**
     * Inset in pixels, applied to the fill on the left, top, right and bottom.
     */
    private float progressMargin;
    private int progress;
    private int minProgress = 0;
    private int maxProgress = 100;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
        try {
            progressMargin = a.getDimension(R.styleable.ProgressButton_progressMargin, 0);
            cornerRadius = a.getDimension(R.styleable.ProgressButton_cornerRadius, 0);
            normalDrawable.setColor(a.getColor(R.styleable.ProgressButton_buttonColor,
                    ContextCompat.getColor(context, R.color.color_red_FD4274)));
            progressBackDrawable.setColor(a.getColor(R.styleable.ProgressButton_progressBackColor,
                    ContextCompat.getColor(context, R.color.color_gray_c2d2ea)));
            progressDrawable.setColor(a.getColor(R.styleable.ProgressButton_progressColor,
                    ContextCompat.getColor(context, R.color.color_red_FD4274)));
            progress = a.getInteger(R.styleable.ProgressButton_progress, 0);
            minProgress = a.getInteger(R.styleable.ProgressButton_minProgress, 0);
            maxProgress = a.getInteger(R.styleable.ProgressButton_maxProgress, 100);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a lookup throws.
            a.recycle();
        }
        normalDrawable.setCornerRadius(cornerRadius);
        progressBackDrawable.setCornerRadius(cornerRadius);
        progressDrawable.setCornerRadius(cornerRadius);
        // The button starts with the idle background whatever the progress attribute says; the
        // track background appears only after setProgress is called.
        setBackground(normalDrawable);
    }

    /**
     * 进度在最小和最大之间时显示进度底色，到最大值后恢复普通背景
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // Both ends are exclusive: progress equal to minProgress or maxProgress, or outside the
        // range, shows the normal background.
        setBackground(progress > minProgress && progress < maxProgress ? progressBackDrawable : normalDrawable);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > minProgress && progress < maxProgress) {
            // With min 0, max 100 and progress 30, fraction is 0.3, so a 200px-wide button gets a
            // 60px fill. The strict range check means max - min is never 0 here.
            float fraction = (float) (progress - minProgress) / (maxProgress - minProgress);
            // The fill is at least twice the corner radius wide so its rounded ends don't
            // collapse; with radius 10, a fraction of 0.02 on 200px gives 4, which is raised to
            // 20.
            float width = Math.max(getMeasuredWidth() * fraction, 2 * cornerRadius);
            progressDrawable.setBounds((int) progressMargin, (int) progressMargin, (int) (width - progressMargin),
                    getMeasuredHeight() - (int) progressMargin);
            progressDrawable.draw(canvas);
        }
        // Called after the fill so the button's text is painted on top of it.
        super.onDraw(canvas);
    }
}
