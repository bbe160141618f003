/*
 * Draws a horizontal strip of captions, each a rounded grey box from its start to its end position
 * with its text clipped inside, and lets a caller select one and move its edges. setCaptions
 * stores a copy of the list and onDraw paints it. While drawing, onDraw records the selected
 * caption's index and the rectangles of its two slider handles. hitTest reads those rectangles to
 * report a handle hit, or else changes the selection. dragLeftSlider and dragRightSlider then move
 * the selected caption's start or end, using the index found by the last draw. Everything is drawn
 * shifted right by paddingLeft.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dalmeren.data.Caption;
import com.dalmeren.ui.R;

import java.util.ArrayList;

public class CaptionListView extends View {

    private Paint textPaint, dragPaint, selectPaint;
    private Paint.FontMetricsInt fontMetrics;
    private Bitmap leftIcon;
    private Bitmap rightIcon;
    private Paint bgPaint;

    /**
     * The list is replaced whole by setCaptions, never changed in place; volatile so a draw on the
     * UI thread sees the newest reference.
     */
    private volatile ArrayList<Caption> captions = new ArrayList<>();
    /**
     * Index of the selected caption found by the last onDraw, or -1. The drag methods rely on it,
     * so after a selection change it is stale until the view has redrawn.
     */
    private int selectedIndex;
    /**
     * Handle rectangles from the last draw, in caption coordinates without paddingLeft; both are
     * null when no caption is selected.
     */
    private RectF leftSliderPos, rightSliderPos;

    private int paddingLeft;

    /**
     * When true, onDraw also outlines each caption's full start-to-end range, which the grey box
     * sits 5px inside.
     */
    private boolean totalDragEnable = false;

    public CaptionListView(Context context) {
        super(context);
        initPaints();
    }

    public CaptionListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CaptionListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#FFFFFF"));
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.LEFT);
        fontMetrics = textPaint.getFontMetricsInt();


        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#999999"));
        bgPaint.setStyle(Paint.Style.FILL);

        dragPaint = new Paint();
        dragPaint.setColor(Color.parseColor("#FD4274"));
        dragPaint.setStyle(Paint.Style.STROKE);
        dragPaint.setStrokeWidth(3f);

        selectPaint = new Paint();
        selectPaint.setColor(Color.parseColor("#FD4274"));
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(8f);

        // Decoded once; their pixel sizes set the handle widths in onDraw and the minimum caption
        // width in the drag methods.
        leftIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.choose_left_ico);
        rightIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.choose_right_ico);
    }

    public boolean isTotalDragEnable() {
        return totalDragEnable;
    }

    public RectF getLeftSliderPos() {
        return leftSliderPos;
    }

    public RectF getRightSliderPos() {
        return rightSliderPos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reads the field once so a concurrent setCaptions cannot swap the list partway through
        // the loop.
        ArrayList<Caption> captions = this.captions;

        if (captions == null || captions.size() == 0)
            return;
        canvas.save();
        canvas.translate(paddingLeft, 0);

        // Reset on every draw so handles disappear when nothing is selected; if several captions
        // are selected, the last one drawn wins.
        leftSliderPos = rightSliderPos = null;
        selectedIndex = -1;
        // Centres the text vertically, since top is negative and bottom positive; with a height of
        // 100, top -32 and bottom 8, the baseline is 50 - (-24/2) = 62.
        float baseLineY = canvas.getHeight() / 2 - (fontMetrics.bottom + fontMetrics.top) / 2;

        for (int i = 0; i < captions.size(); i++) {
            Caption caption = captions.get(i);
            canvas.save();
            //背景圆角矩形
            RectF bgPos = new RectF(caption.getStart() + 5, 0, caption.getEnd() - 5, canvas.getHeight());
            canvas.drawRoundRect(bgPos, 10, 10, bgPaint);

            //绘制可拖动范围
            if (totalDragEnable) {
                RectF dragPos = new RectF(caption.getStart(), 0, caption.getEnd(), canvas.getHeight());
                canvas.drawRoundRect(dragPos, 10, 10, dragPaint);
            }

            //裁剪
            RectF textClip = new RectF(bgPos.left + 5, bgPos.top, bgPos.right - 5, bgPos.bottom);
            canvas.clipRect(textClip);

            //绘制文字
            canvas.drawText(caption.getText(), caption.getStart() + 10, baseLineY, textPaint);
            // Restoring here drops the clip before the handles are drawn, so they are not cut by
            // it and it does not carry over to the next caption.
            canvas.restore();

            //绘制左右滑块
            if (caption.isSelected()) {
                selectedIndex = i;
                //绘制左滑块
                Rect src = new Rect(0, 0, leftIcon.getWidth(), leftIcon.getHeight());
                // Handles are stretched to the full view height and drawn 1.5 times wider than
                // that scale gives; a 20x40 icon in a 60px-high view gives scale 1.5 and a width
                // of 45.
                float scale = canvas.getHeight() * 1.0f / leftIcon.getHeight();
                float leftIconWidth = 1.5f * leftIcon.getWidth() * scale;
                leftSliderPos = new RectF(caption.getStart(), 0, caption.getStart() + leftIconWidth, canvas.getHeight());
                canvas.drawBitmap(leftIcon, src, leftSliderPos, null);
                //绘制右滑块
                src = new Rect(0, 0, rightIcon.getWidth(), rightIcon.getHeight());
                scale = canvas.getHeight() * 1.0f / rightIcon.getHeight();
                float rightIconWidth = 1.5f * rightIcon.getWidth() * scale;
                rightSliderPos = new RectF(caption.getEnd() - rightIconWidth, 0, caption.getEnd(), canvas.getHeight());
                canvas.drawBitmap(rightIcon, src, rightSliderPos, null);

                //画选中边框
                RectF selectPos = new RectF(caption.getStart() + rightIconWidth, 0 + 4f, caption.getEnd() - rightIconWidth, canvas.getHeight() - 4);
                canvas.drawRect(selectPos, selectPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Returns -2 for the left handle, -3 for the right handle, the index of the caption under the
     * point, or -1 for none. A handle hit returns early and leaves the selection unchanged.
     * Otherwise the hit caption becomes the only selected one, and a miss deselects all of them.
     * All edges are exclusive.
     */
    public int hitTest(float x, float y) {
        int index = -1;
        // Moves the touch x into caption coordinates, matching the rectangles that onDraw recorded
        // after its translate.
        x -= paddingLeft;
        if (leftSliderPos != null
                && x > leftSliderPos.left
                && x < (leftSliderPos.right)
                && y > leftSliderPos.top
                && y < leftSliderPos.bottom) {
            return -2;
        }
        if (rightSliderPos != null
                && x > rightSliderPos.left
                && x < rightSliderPos.right
                && y > rightSliderPos.top
                && y < rightSliderPos.bottom) {
            return -3;
        }
        for (int i = 0; i < captions.size(); i++) {
            Caption caption = captions.get(i);
            float left = caption.getStart();
            float right = caption.getEnd();
            float top = 0;
            float bottom = getHeight();
            if (x > left && x < right
                    && y > top
                    && y < bottom) {
                index = i;
                break;
            }
        }
        for (int i = 0; i < captions.size(); i++) {
            Caption caption = captions.get(i);
            caption.setSelected(index == i);
        }
        invalidate();
        return index;
    }

    public void setCaptions(ArrayList<Caption> captions) {
        // The list is copied but the Caption objects are shared, so selection and drags change the
        // caller's objects.
        this.captions = new ArrayList<>(captions);
        postInvalidate();
    }

    public void setPaddingLeft(int padding) {
        // Triggers no redraw; the new offset applies from the next draw and the next hitTest.
        paddingLeft = padding;
    }

    public void setTotalDragEnable(boolean totalDragEnable) {
        this.totalDragEnable = totalDragEnable;
    }

    /**
     * Sets the selected caption's start to x, which is compared with caption positions directly
     * and not shifted by paddingLeft. Does nothing unless the last draw found a selected caption.
     */
    public void dragLeftSlider(int x) {
        if (selectedIndex >= 0 && selectedIndex < captions.size()) {
            Caption caption = captions.get(selectedIndex);
            if (caption.isSelected()) {
                // The start is clamped between the previous caption's end (or 0) and the caption's
                // end minus three scaled icon widths. With a previous end of 100, an end of 300
                // and a 20x40 icon in a 60px view, the limit is 300 - 90 = 210, so x=50 becomes
                // 100 and x=250 becomes 210.
                int lt = 0;
                if (selectedIndex > 0)
                    lt = captions.get(selectedIndex - 1).getEnd();
                if (x < lt)
                    x = lt;
                float scale = getHeight() * 1.0f / leftIcon.getHeight();
                float leftIconWidth = 3.0f * leftIcon.getWidth() * scale;
                int minWidth = caption.getEnd() - (int) leftIconWidth;
                if (x > minWidth)
                    x = minWidth;
                caption.setStart(x);
            }
            invalidate();
        }
    }

    /**
     * Mirrors dragLeftSlider for the end: clamps x to the next caption's start (or the view
     * width), keeping it at least three scaled icon widths past the start.
     */
    public void dragRightSlider(int x) {
        if (selectedIndex >= 0 && selectedIndex < captions.size()) {
            Caption caption = captions.get(selectedIndex);
            int rt = getWidth();
            if (caption.isSelected()) {
                if (selectedIndex < captions.size() - 1)
                    rt = captions.get(selectedIndex + 1).getStart();
                if (x > rt)
                    x = rt;
                // Uses the left icon's size here too, so the minimum width matches dragLeftSlider.
                float scale = getHeight() * 1.0f / leftIcon.getHeight();
                float rightIconWidth = 3.0f * leftIcon.getWidth() * scale;
                int minWidth = caption.getStart() + (int) rightIconWidth;
                if (x < minWidth)
                    x = minWidth;
                caption.setEnd(x);
            }
            invalidate();
        }
    }
}
