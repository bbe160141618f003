/*
 * An edit text that draws a clear icon in its bottom-right corner while it has text, and empties
 * itself when a touch is released over that corner. A text watcher keeps hasText current and
 * triggers a redraw. onMeasure records the size that onDraw and onTouchEvent use to place and
 * hit-test the icon. The icon bitmap is decoded once, when the view is built.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalmeren.ui.R;

/**
 * 一键清除的编辑框
 */
public class ClearEditText extends AppCompatEditText {
    private Bitmap clearIcon;
    private boolean hasText;
    /**
     * Set in onMeasure; onDraw and onTouchEvent read these instead of getWidth and getHeight.
     */
    private int viewWidth, viewHeight;
    private Paint paint;

    /**
     * In pixels, and applied to the drawn icon's position.
     */
    private float clearIconMargin = 20; //清除图标的边界
    public ClearEditText(Context context) {
        super(context);
        initView(context, null);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(hasText){
            Rect src = new Rect(0, 0, clearIcon.getWidth(), clearIcon.getHeight());
            // The icon sits clearIconMargin from the right and bottom edges, and adding getScrollY
            // keeps it at the visible bottom when the text scrolls. E.g. width 300, height 100, a
            // 40-px icon and scroll 0 place it at x 240–280, y 40–80.
            RectF dst = new RectF(viewWidth - clearIcon.getWidth() - clearIconMargin,
                    viewHeight - clearIcon.getHeight() - clearIconMargin + getScrollY(),
                    viewWidth - clearIconMargin, viewHeight - clearIconMargin + getScrollY());
            canvas.drawBitmap(clearIcon, src, dst, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A size the parent does not fix defaults to 100 px: AT_MOST takes the smaller of 100 and
        // the limit, so a 300 limit gives 100 and an 80 limit gives 80, while UNSPECIFIED gives
        // 100.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(100, width);
            } else {
                width = 100;
            }
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(100, height);
            } else {
                height = 100;
            }
        }
        viewWidth = width;
        viewHeight = height;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On release, a touch inside an icon-sized square at the view's bottom-right corner clears
        // the text, and the event is still passed to the superclass for normal editing.
        if(event.getAction() == MotionEvent.ACTION_UP ) {
            if(hasText && event.getX() > viewWidth - clearIcon.getWidth() && event.getX() < viewWidth
                    && event.getY() > viewHeight - clearIcon.getHeight() && event.getY() <viewHeight){
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    private void initView(Context context, AttributeSet attrs) {
        clearIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_cleanall);
        paint = new Paint();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text shows the icon, and invalidate redraws so the icon appears or
                // disappears at once.
                hasText = !TextUtils.isEmpty(s);
                invalidate();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
}
