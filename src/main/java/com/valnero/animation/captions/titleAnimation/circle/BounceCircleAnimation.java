/*
 * Moves the caption lines vertically in a two-hop bounce that repeats every mCircleIntervalMs. A
 * phase from 0 to 1 selects one of four segments, each a constant-acceleration motion. The
 * resulting offset is applied to the canvas before drawBitmapLinesHorizontal draws the lines.
 */
package com.valnero.animation.captions.titleAnimation.circle;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 弹动式文字动画
 */
public class BounceCircleAnimation extends CircleAnimator {

    public BounceCircleAnimation(long circleIntervalMs) {
        super(circleIntervalMs);
    }

    @Override
    public RectF drawBitmapLines(Canvas canvas, ArrayList<CaptionLine> captionLines, long positionMs, long lineTimeMs) {
        long positionSec = positionMs / 1000;
        long startTimeSec = lineTimeMs;
        // The hop height is the first line's bounds height, so captionLines must hold at least one
        // line or get(0) throws.
        int boundsHeight = (int) captionLines.get(0).bounds.height();
        int end = boundsHeight;
        long intervalTC = mCircleIntervalMs;
        // The phase lies in [0,1) when the difference is non-negative. Because positionSec is a
        // whole number, the phase changes in one-second steps, and a zero interval makes the long
        // remainder throw ArithmeticException.
        float trans = (positionSec - startTimeSec) % intervalTC * 1.0f / intervalTC;
        // With a height of 40, the text rises while slowing to -40 at phase 0.3 and falls back to
        // 0 at 0.6. It then makes a quarter-size hop peaking at -10 at 0.8 and lands at 0 at 1.0.
        if (trans < 0.3f) {
            float v0 = (-end - 0) * 2.0f / 0.3f - 0.0f;
            float v1 = 0.0f;
            float a = (v1 - v0) / 0.3f;
            // The int cast truncates each offset to whole pixels.
            trans = (int) (v0 * trans + a * 0.5 * trans * trans);
        } else {
            float v0;
            float v1;
            float a;
            if (trans < 0.6f) {
                v0 = -end;
                v1 = 0.0f;
                a = (v1 - v0) * 2.0f / 0.09f;
                float t = trans - 0.3f;
                trans = (int) (a * 0.5f * t * t) + v0;
            } else if (trans < 0.8f) {
                end = end / 4;
                v0 = (-end - 0) * 2.0f / 0.2f - 0.0f;
                v1 = 0.0f;
                a = (v1 - v0) / 0.2f;
                float t = trans - 0.6f;
                trans = (int) (v0 * t + a * 0.5 * t * t);
            } else {
                end = end / 4;
                v0 = -end;
                v1 = 0.0f;
                a = (v1 - v0) * 2.0f / 0.040000003f;
                float t = trans - 0.8f;
                trans = (int) (a * 0.5f * t * t) + v0;
            }
        }
        canvas.translate(0, trans);
        return drawBitmapLinesHorizontal(canvas,captionLines,null);
    }
}
