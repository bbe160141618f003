/*
 * Fades the caption lines out and back in once per period by drawing them with a Paint whose alpha
 * follows the phase.
 */
package com.valnero.animation.captions.titleAnimation.circle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 隐（闪烁）现式文字动画
 */
public class HideCircleAnimation extends CircleAnimator {

    public HideCircleAnimation(long circleIntervalMs) {
        super(circleIntervalMs);
    }

    @Override
    public RectF drawBitmapLines(Canvas canvas, ArrayList<CaptionLine> captionLines, long positionMs, long lineTimeMs) {
        long positionSec = positionMs / 1000;
        long startTimeSec = lineTimeMs;
        long intervalTC = mCircleIntervalMs;
        float trans = (positionSec - startTimeSec) % intervalTC * 1.0f / intervalTC;
        float alpha;
        // Alpha falls linearly from 1 at phase 0 to 0 at phase 0.5, then rises back to 1 at phase
        // 1. At phase 0.25, alpha is 0.5 and the paint alpha is 127.
        if (trans < 0.5f) {
            float v0 = 0.0f;
            float v1 = -1.0f;
            float a = (v1 - v0) / (0.5f - 0);
            alpha = 1.0f + a * trans;
        } else {
            float v0 = 0.0f;
            float v1 = 1.0f;
            float a = (v1 - v0) / (1.0f - 0.5f);
            alpha = v0 + a * (trans - 0.5f);
        }
        // A new Paint is built for each frame, and only its alpha is set before it is passed to
        // drawBitmapLinesHorizontal.
        Paint p = new Paint();
        p.setAlpha((int) (255 * alpha));
        return drawBitmapLinesHorizontal(canvas,captionLines,p);
    }
}
