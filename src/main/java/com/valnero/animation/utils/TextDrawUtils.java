package com.valnero.animation.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Measures and draws text so that a bitmap sized by the measurement holds the text drawn centred
 * in it: the width is the advance of the text, the height the font's ascent-to-descent span.
 */
public class TextDrawUtils {

    /**
     * 文字宽高
     */
    public static Rect getTextWidthHeight(String text, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Rounding up keeps a bitmap of this size from cutting off the last fraction of a pixel.
        return new Rect(0, 0, (int) Math.ceil(paint.measureText(text)), (int) Math.ceil(fm.descent - fm.ascent));
    }

    /**
     * 字符串中第index个字符的宽高，按其在整串中的位置测量
     */
    public static Rect getCharWidthHeight(String text, int index, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Paint throws if index is not a position in text.
        return new Rect(0, 0, (int) Math.ceil(paint.measureText(text, index, index + 1)), (int) Math.ceil(fm.descent - fm.ascent));
    }

    /**
     * 以(centerX, centerY)为中心绘制文字
     */
    public static void drawTextCenter(Canvas canvas, String text, float centerX, float centerY, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = centerX - paint.measureText(text) / 2f;
        // The ascent is negative, so this puts the middle of the ascent-to-descent span on
        // centerY. With ascent -40 and descent 10, the baseline is centerY + 15.
        float baseline = centerY - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, x, baseline, paint);
    }
}
