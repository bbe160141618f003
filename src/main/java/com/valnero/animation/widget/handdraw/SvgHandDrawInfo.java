/*
 * Saved description of an SVG drawing object: the base HandDrawInfo fields plus the SVG path, with
 * gradual drawing by default. It has a JSON toString through Gson and a method that renders the
 * SVG into a bitmap of a chosen height.
 */
package com.valnero.animation.widget.handdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * SVG填字动画
 */
public class SvgHandDrawInfo extends HandDrawInfo implements Serializable {

    public static final long serialVersionUID = 2556699887722L;

    /**
     * SVG文件路径
     */
    public String path;

    public SvgHandDrawInfo() {
        super();
        setGestureAnimationType(GestureAnimationType.DRAW_GRADUALLY);
    }

    @Override
    public HandDrawInfo copy() {
        SvgHandDrawInfo info = new SvgHandDrawInfo();
        copyInfo(info);
        info.path = path;
        return info;
    }

    /**
     * Each call loads the SVG from path again and renders it afresh.
     */
    public Bitmap getBitmap(Context context, float height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        SvgUtils svg = new SvgUtils(paint);
        svg.load(path);
        RectF viewBox = svg.getViewBox();
        float drawWidth = viewBox.width();
        float drawHeight = viewBox.height();
        // The width scales by the same ratio as the height: a 200x100 viewBox at height 300 gives
        // width 600, so after the int casts the bitmap is 600x300.
        drawWidth = height * drawWidth / drawHeight;
        drawHeight = height;
        Bitmap temp = Bitmap.createBitmap((int) drawWidth, (int) drawHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        svg.drawSvgAfter(canvas, (int) drawWidth, (int) drawHeight);
        return temp;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
