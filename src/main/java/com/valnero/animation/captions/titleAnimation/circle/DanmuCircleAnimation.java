/*
 * Scrolls the caption block across the canvas once per period in one of four directions. Start and
 * end offsets are chosen from the block's total range so that it begins just outside one canvas
 * edge and finishes just outside the opposite one. The phase then interpolates linearly between
 * them, and the same offset is applied to both the canvas and the returned rectangle.
 */
package com.valnero.animation.captions.titleAnimation.circle;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;

public class DanmuCircleAnimation extends CircleAnimator {

    public static final int DIRECTION_LEFT_2_RIGHT = 0;
    public static final int DIRECTION_RIGHT_2_LEFT = 1;
    public static final int DIRECTION_TOP_2_BOTTOM = 2;
    public static final int DIRECTION_BOTTOM_2_TOP = 3;

    /**
     * Selects the start and end pair in drawBitmapLines. A value outside the four constants leaves
     * both offsets at zero, so the text is drawn unmoved.
     */
    public int mDirection = DIRECTION_LEFT_2_RIGHT;

    /**
     * @param direction id of DIRECTION_LEFT_2_RIGHT ......
     */
    public DanmuCircleAnimation(long circleIntervalMs, int direction) {
        super(circleIntervalMs);
        this.mDirection = direction;
    }

    @Override
    public RectF drawBitmapLines(Canvas canvas, ArrayList<CaptionLine> captionLines, long curTimeMs, long startTimeMs) {
        float x0 = 0, x1 = 0, y0 = 0, y1 = 0;
        RectF bounds = getTotalRange(captionLines);
        switch (mDirection) {
            case DIRECTION_BOTTOM_2_TOP:
                y0 = canvas.getHeight() - bounds.top;
                y1 = -bounds.bottom;
                break;
            case DIRECTION_LEFT_2_RIGHT:
                x0 = -bounds.right;
                x1 = canvas.getWidth() - bounds.left;
                break;
            // For example, with canvas width 1080, bounds left 100 and right 300, x0 = 980 puts
            // the left edge at the canvas's right side, and x1 = -300 puts the right edge at 0.
            case DIRECTION_RIGHT_2_LEFT:
                x0 = canvas.getWidth() - bounds.left;
                x1 = -bounds.right;
                break;
            case DIRECTION_TOP_2_BOTTOM:
                y0 = -bounds.bottom;
                y1 = canvas.getHeight() - bounds.top;
                break;
        }
        long curTimeSec = curTimeMs / 1000;
        long startTimeSec = startTimeMs;
        long intervalTC = mCircleIntervalMs;
        // Takes the whole seconds since the start, modulo the period. At phase 0.5 in that
        // example, the offset is 980 + (-1280) * 0.5 = 340.
        float deltaTime = (curTimeSec - startTimeSec) % intervalTC;
        float trans = deltaTime * 1.0f / intervalTC;
        float x = x0 + (x1 - x0) * trans;
        float y = y0 + (y1 - y0) * trans;
        Matrix mt = new Matrix();
        mt.postTranslate(x, y);
        // The translation stays on the canvas after the call.
        canvas.concat(mt);
        RectF range = drawBitmapLinesHorizontal(canvas, captionLines,null);
        // Shifts the rectangle from drawBitmapLinesHorizontal by the same x and y that were
        // applied to the canvas.
        range.left = range.left + x;
        range.right = range.right + x;
        range.top = range.top + y;
        range.bottom = range.bottom + y;
        return range;
    }

}
