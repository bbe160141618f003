/*
 * Bobs the caption lines up and down once per period. A triangular offset from the phase is mapped
 * into 0..1, passed through trans2EasyInEasyOut, scaled back into the -20..20 pixel range and
 * applied as a vertical canvas translation.
 */
package com.valnero.animation.captions.titleAnimation.circle;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 上下跳动式文字动画
 */
public class TransYCircleAnimation extends CircleAnimator {

    public TransYCircleAnimation(long circleIntervalMs) {
        super(circleIntervalMs);
    }

    @Override
    public RectF drawBitmapLines(Canvas canvas, ArrayList<CaptionLine> captionLines, long positionMs, long lineTimeMs) {
        long positionSec = positionMs / 1000;
        long startTimeSec = lineTimeMs; // 文字动画开始时间
        int start = -20, end = 20; // 动画在y方向上位移的范围
        long intervalTC = mCircleIntervalMs; // 一个循环周期
        float trans = (positionSec - startTimeSec) % intervalTC * 1.0f / intervalTC;
        // Follows a piecewise linear path of 0, -20, 0, 20 and back to 0 across the four quarters
        // of the phase. For example, phase 0.125 gives -10.
        if (trans < 0.25f) {
            float v0 = 0;
            float v1 = -20;
            float a = v1 - v0;
            trans = v0 + trans * a / 0.25f;
        } else if (trans < 0.5f) {
            float v0 = -20;
            float v1 = 0;
            float a = v1 - v0;
            trans = v0 + (trans - 0.25f) * a / 0.25f;
        } else if (trans < 0.75f) {
            float v0 = 0;
            float v1 = 20;
            float a = v1 - v0;
            trans = v0 + (trans - 0.5f) * a / 0.25f;
        } else {
            float v0 = 20;
            float v1 = 0;
            float a = v1 - v0;
            trans = v0 + (trans - 0.75f) * a / 0.25f;
        }
        // Truncating to an int drops sub-pixel steps before the easing is applied.
        trans = (int) trans;
        // increment is the 40-pixel span. Adding 20 moves -10 to 10, so the easing input is 10/40
        // = 0.25, and subtracting 20 afterwards restores the signed range.
        int increment = Math.abs(start) + end;
        trans = trans + Math.abs(start);
        trans = increment * trans2EasyInEasyOut(trans * 1.0f / increment);
        trans = -Math.abs(start) + trans;
        canvas.translate(0, (int) trans);
        return drawBitmapLinesHorizontal(canvas,captionLines,null);
    }
}
