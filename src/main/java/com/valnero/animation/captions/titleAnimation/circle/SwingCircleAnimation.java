/*
 * Swings the caption block like a pendulum hung from the middle of its top edge. It rotates the
 * canvas by an angle built from four quadratic segments in each period.
 */
package com.valnero.animation.captions.titleAnimation.circle;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 晃动式文字动画
 */
public class SwingCircleAnimation extends CircleAnimator {

    public SwingCircleAnimation(long circleIntervalMs) {
        super(circleIntervalMs);
    }

    @Override
    public RectF drawBitmapLines(Canvas canvas, ArrayList<CaptionLine> captionLines, long positionMs, long lineTimeMs) {
        long positionSec = positionMs / 1000;
        long startTimeSec = lineTimeMs;
        RectF bounds = getTotalRange(captionLines);
        long intervalTC = mCircleIntervalMs;
        float trans = (positionSec - startTimeSec) % intervalTC * 1.0f / intervalTC;
        float v0;
        float a;
        float angle;
        // The angle is 0 at phase 0, -30 degrees at 0.25, 0 at 0.5, 30 at 0.75 and 0 again at 1.
        // Motion slows to a stop at each extreme and is fastest when passing through 0.
        if (trans < 0.25f) {
            v0 = -240.0f;
            a = 960.0f;
            angle = (float) (v0 * trans + a * 0.5 * trans * trans);
        } else if (trans < 0.5f) {
            float t = trans - 0.25f;
            angle = -30.0f + 480.0f * t * t;
        } else if (trans < 0.75f) {
            float t = trans - 0.5f;
            v0 = 240.0f;
            a = -960.0f;
            angle = (float) (v0 * t + a * 0.5 * t * t);
        } else {
            float t = trans - 0.75f;
            angle = 30.0f + -480.0f * t * t;
        }
        // Pivoting at bounds.top rather than the centre makes the bottom of the text travel
        // farthest.
        canvas.rotate(angle, bounds.centerX(), bounds.top);
        return drawBitmapLinesHorizontal(canvas,captionLines,null);
    }
}
