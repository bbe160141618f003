/*
 * Spins the caption block once per period about the centre of its total range by rotating the
 * canvas 360 degrees times the phase before drawing. For example, phase 0.25 gives 90 degrees and
 * phase 0.5 gives 180.
 */
package com.valnero.animation.captions.titleAnimation.circle;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 自转式文字动画
 */
public class RotateSelfCircleAnimation extends CircleAnimator {

    public RotateSelfCircleAnimation(long circleIntervalMs) {
        super(circleIntervalMs);
    }

    @Override
    public RectF drawBitmapLines(Canvas canvas, ArrayList<CaptionLine> captionLines, long positionMs, long lineTimeMs) {
        long positionSec = positionMs / 1000;
        long startTimeSec = lineTimeMs;
        RectF bounds = getTotalRange(captionLines);
        long intervalTC = mCircleIntervalMs;
        float trans = (positionSec - startTimeSec) % intervalTC * 1.0f / intervalTC;
        // The rotation remains on the canvas after the method returns.
        canvas.rotate(360 * trans, bounds.centerX(), bounds.centerY());
        return drawBitmapLinesHorizontal(canvas,captionLines,null);
    }
}
