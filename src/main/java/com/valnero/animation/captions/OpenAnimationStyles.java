/*
 * Drives a timed reveal of a Layer. On each call it turns the current time into a progress
 * percentage and, depending on the style id, either narrows the hidden part of a visible
 * rectangle, raises alpha or grows a visible circle. Once the time reaches the duration, it sets
 * the rectangle to the full layer and alpha to one. It keeps no state, so the caller repeats the
 * call for each frame with the current time.
 */
package com.valnero.animation.captions;

import android.graphics.PointF;

import com.lansosdk.box.Layer;

public class OpenAnimationStyles {
    public static final int STYLE_OPEN_ANIMATION_NONE = 0;
    public static final int STYLE_OPEN_ANIMATION_CENTER_2_UP_DOWN = 1; //中部向上下展开
    public static final int STYLE_OPEN_ANIMATION_CENTER_2_LEFT_RIGHT = 2; //中部向左右展开
    public static final int STYLE_OPEN_ANIMATION_ALPHA = 3;  //透明
    public static final int STYLE_OPEN_ANIMATION_LEFT_2_RIGHT = 4; //左向右
    public static final int STYLE_OPEN_ANIMATION_RIGHT_2_LEFT = 5; //右向左
    public static final int STYLE_OPEN_ANIMATION_TOP_2_BOTTOM = 6; //上向下
    public static final int STYLE_OPEN_ANIMATION_BOTTOM_2_TOP = 7; //下向上
    public static final int STYLE_OPEN_ANIMATION_CENTER_2_OUTSIDE = 8; //中心向四周
    public static final int STYLE_OPEN_ANIMATION_CIRCLE_EXPAND = 9; //圆中心扩展

    public static void addOpenAnimation(Layer layer, long currTimeUs, int style, long openAnimationDuration) {
        if (null == layer) {
            return;
        }
        // Durations below 100000, in the same unit as currTimeUs, skip the effect entirely and
        // leave the layer as it is, without any reset.
        if (openAnimationDuration < 100 * 1000.0) {
            return;
        }

        if (currTimeUs < openAnimationDuration) {
            // in animation
            int deltaTime = (int) (currTimeUs * 100 / openAnimationDuration);
            int scale = 100 - deltaTime;
            if (style == STYLE_OPEN_ANIMATION_CENTER_2_UP_DOWN) {
                // dst equals half the elapsed share, so at scale 75 it is 0.125 and the band spans
                // 0.375 to 0.625. The band widens toward 0 to 1 as progress nears 100.
                float dst = 0.5f - scale / 2.0f / 100.0f;
                layer.setVisibleRect(0.0f, 1.0f, 0.5f - dst, 0.5f + dst);
            } else if (style == STYLE_OPEN_ANIMATION_CENTER_2_LEFT_RIGHT) {
                float dst = 0.5f - scale / 2.0f / 100.0f;
                layer.setVisibleRect(0.5f - dst, 0.5f + dst, 0.0f, 1.0f);
            } else if (style == STYLE_OPEN_ANIMATION_ALPHA) {
                // fade-in
                if (deltaTime > 100) {
                    deltaTime = 100;
                }
                layer.setAlphaPercent(1.0f * deltaTime / 100);
            } else if (style == STYLE_OPEN_ANIMATION_LEFT_2_RIGHT) { //左向右
                // The far edge of the first range grows with progress, so at scale 75 the range is
                // 0 to 0.25.
                layer.setVisibleRect(0.0f, 1.0f - scale / 100.0f, 0.0f, 1.0f);
            } else if (style == STYLE_OPEN_ANIMATION_RIGHT_2_LEFT) { //右向左
                layer.setVisibleRect(scale / 100.0f, 1.0f, 0.0f, 1.0f);
            } else if (style == STYLE_OPEN_ANIMATION_TOP_2_BOTTOM) { // 上向下
                layer.setVisibleRect(0.0f, 1.0f, 0.0f, 1.0f - scale / 100.0f);
            } else if (style == STYLE_OPEN_ANIMATION_BOTTOM_2_TOP) { // 下向上
                layer.setVisibleRect(0.0f, 1.0f, scale / 100.0f, 1.0f);
            } else if (style == STYLE_OPEN_ANIMATION_CENTER_2_OUTSIDE) { //中心向四周
                float dst = 0.5f - scale / 2.0f / 100.0f;
                layer.setVisibleRect(0.5f - dst, 0.5f + dst, 0.5f - dst, 0.5f + dst);
            } else if (style == STYLE_OPEN_ANIMATION_CIRCLE_EXPAND) {
                // The circle radius is the elapsed fraction, so it grows from 0 toward 1 around
                // the layer centre.
                layer.setVisibleCircle(deltaTime / 100.0f, new PointF(0.5f, 0.5f));
            }
        } else {
            // Resets both the rectangle and alpha whatever the style is; setVisibleCircle is not
            // called here.
            layer.setVisibleRect(0.0f, 1.0f, 0.0f, 1.0f);
            layer.setAlphaPercent(1.0f);
        }
    }

}
