/*
 * Pulses the caption block in scale around its centre, with a large beat and then a smaller one in
 * each period. The phase selects one of four quadratic segments for the scale factor, which is
 * applied to the canvas before the lines are drawn.
 */
package com.valnero.animation.captions.titleAnimation.circle;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 心跳式文字动画
 */
public class HeartBeatCircleAnimation extends CircleAnimator {

    public HeartBeatCircleAnimation(long circleIntervalMs) {
        super(circleIntervalMs);
    }

    @Override
    public RectF drawBitmapLines(Canvas canvas, ArrayList<CaptionLine> captionLines, long positionMs, long lineTimeMs) {
        long positionSec = positionMs / 1000;
        long startTimeSec = lineTimeMs;
        RectF bounds = getTotalRange(captionLines);
        float scale;
        long intervalTC = mCircleIntervalMs;
        float trans = (positionSec - startTimeSec) % intervalTC * 1.0f / intervalTC;
        // Scale is 1.0 at phase 0, reaches 2.0 at 0.35 and falls back to 1.0 at 0.7. It then
        // reaches 1.3 at 0.85 and returns to 1.0 at phase 1.
        if (trans < 0.35f) {
            float v0 = 5.714286f;
            float a = -16.32653f;
            scale = (float) (v0 * trans + a * 0.5 * trans * trans) + 1.0f;
        } else if (trans < 0.7f) {
            float t = trans - 0.35f;
            float t2 = -8.163265f * t * t;
            scale = 2.0f + t2;
        } else if (trans < 0.85f) {
            float t = trans - 0.7f;
            float v0 = 3.9999993f;
            float a = -26.66666f;
            scale = (float) (v0 * t + a * 0.5 * t * t) + 1.0f;
        } else {
            float t = trans - 0.85f;
            float t2 = -13.333331f * t * t;
            scale = 1.3f + t2;
        }
        // Scaling about the block's centre keeps the block centred while it grows and shrinks.
        canvas.scale(scale, scale, bounds.centerX(), bounds.centerY());
        return drawBitmapLinesHorizontal(canvas,captionLines,null);
    }
}
