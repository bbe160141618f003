/*
 * Base for looping caption animations whose motion repeats once per mCircleIntervalMs. Each
 * subclass implements drawBitmapLines by reducing the elapsed time to a phase within one period,
 * transforming the canvas or a paint for that phase, and then drawing through the inherited
 * drawBitmapLinesHorizontal. getAnimator maps the integer type constants below to a configured
 * subclass instance, and isDanmuCircleAnimator tells which of those types scroll across the
 * canvas.
 */
package com.valnero.animation.captions.titleAnimation.circle;

import app.animation.effect.CaptionLayout;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 周期性动画，动画周期为CirclevInterval，连续运动的动画过程只在一个周期内
 */
public abstract class CircleAnimator extends CaptionLayout {

    /**
     * Period length that every subclass uses as the divisor of the elapsed-time remainder. It must
     * be non-zero, since a zero value makes the long % operation in the subclasses throw
     * ArithmeticException.
     */
    public long mCircleIntervalMs; // 一个运动周期的时长

    public CircleAnimator(long circleIntervalMs) {
        mCircleIntervalMs = circleIntervalMs;
    }

    /**
     * Draws the lines for the given playback time, with the last argument as the line's start
     * time, and returns the rectangle reported by the drawing step. The subclasses shown leave
     * their translate, scale or rotate on the canvas after returning, so callers must save and
     * restore the canvas around the call if later drawing must stay unaffected.
     */
    public abstract RectF drawBitmapLines(Canvas canvas, ArrayList<CaptionLine> captionLines, long positionMs, long lineTimeMs);

    public long getCircleIntervalMs() {
        return mCircleIntervalMs;
    }

    /**
     * CIRCLE_ANIMATOR_TYPE_NONE has no case in getAnimator, so it yields null like any other
     * unknown id.
     */
    public static final int CIRCLE_ANIMATOR_TYPE_NONE = -1;
    public static final int CIRCLE_ANIMATOR_TRANS_Y = 0;
    public static final int CIRCLE_ANIMATOR_DANMU_LEFT_2_RIGHT = 1;
    public static final int CIRCLE_ANIMATOR_DANMU_RIGHT_2_LEFT = 2;
    public static final int CIRCLE_ANIMATOR_DANMU_TOP_2_BOTTOM = 3;
    public static final int CIRCLE_ANIMATOR_DANMU_BOTTOM_2_TOP = 4;
    public static final int CIRCLE_ANIMATOR_BOUNCE = 5;
    public static final int CIRCLE_ANIMATOR_HEART_BEAT = 6;
    public static final int CIRCLE_ANIMATOR_TWINKLE = 7;
    public static final int CIRCLE_ANIMATOR_SWING = 8;
    public static final int CIRCLE_ANIMATOR_ROTATE = 9;

    /**
     * @param type             动画模板id
     * @param circleIntervalMs 动画周期，单位ms
     */
    public static CircleAnimator getAnimator(int type, long circleIntervalMs) {
        // The result stays null when type matches no case, so callers must handle a null result.
        // The twinkle type builds HideCircleAnimation, and the four danmu types share
        // DanmuCircleAnimation, each with a different direction.
        CircleAnimator circleAnimator = null;
        switch (type) {
            case CIRCLE_ANIMATOR_TRANS_Y:
                circleAnimator = new TransYCircleAnimation(circleIntervalMs);
                break;
            case CIRCLE_ANIMATOR_DANMU_LEFT_2_RIGHT:
                circleAnimator = new DanmuCircleAnimation(circleIntervalMs, DanmuCircleAnimation.DIRECTION_LEFT_2_RIGHT);
                break;
            case CIRCLE_ANIMATOR_DANMU_RIGHT_2_LEFT:
                circleAnimator = new DanmuCircleAnimation(circleIntervalMs, DanmuCircleAnimation.DIRECTION_RIGHT_2_LEFT);
                break;
            case CIRCLE_ANIMATOR_DANMU_TOP_2_BOTTOM:
                circleAnimator = new DanmuCircleAnimation(circleIntervalMs, DanmuCircleAnimation.DIRECTION_TOP_2_BOTTOM);
                break;
            case CIRCLE_ANIMATOR_DANMU_BOTTOM_2_TOP:
                circleAnimator = new DanmuCircleAnimation(circleIntervalMs, DanmuCircleAnimation.DIRECTION_BOTTOM_2_TOP);
                break;
            case CIRCLE_ANIMATOR_BOUNCE:
                circleAnimator = new BounceCircleAnimation(circleIntervalMs);
                break;
            case CIRCLE_ANIMATOR_HEART_BEAT:
                circleAnimator = new HeartBeatCircleAnimation(circleIntervalMs);
                break;
            case CIRCLE_ANIMATOR_TWINKLE:
                circleAnimator = new HideCircleAnimation(circleIntervalMs);
                break;
            case CIRCLE_ANIMATOR_SWING:
                circleAnimator = new SwingCircleAnimation(circleIntervalMs);
                break;
            case CIRCLE_ANIMATOR_ROTATE:
                circleAnimator = new RotateSelfCircleAnimation(circleIntervalMs);
                break;
        }
        return circleAnimator;
    }

    /**
     * Returns true only for ids 1 to 4, the types that getAnimator maps to DanmuCircleAnimation.
     */
    public static boolean isDanmuCircleAnimator(int type) {
        return (type == CircleAnimator.CIRCLE_ANIMATOR_DANMU_BOTTOM_2_TOP
                || type == CircleAnimator.CIRCLE_ANIMATOR_DANMU_LEFT_2_RIGHT
                || type == CircleAnimator.CIRCLE_ANIMATOR_DANMU_RIGHT_2_LEFT
                || type == CircleAnimator.CIRCLE_ANIMATOR_DANMU_TOP_2_BOTTOM);
    }
}
