/*
 * Holds a hand image and the fractions of its width and height where the fingertip sits, and draws
 * the image scaled so that the fingertip lands on a given canvas point. Each constructor loads the
 * image from a resource and sets the fingertip fractions and the base scale. draw multiplies that
 * base scale by a scale the caller supplies.
 */
package com.valnero.animation.widget.handdraw;

import app.anim.font.FontLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 手势
 */
public class HandGesture {
    /**
     * 手图片
     */
    public Bitmap mHandBitmap;

    /**
     * 手势大小 大小是相对于预览界面上手势绘制区域的size(画布大小)
     */
    public float mHandScale = 1;

    /**
     * 手指指尖位置相对于手图片x方向的位置
     */
    public float mOffsetX;

    /**
     * 手指指尖位置相对于手图片y方向的位置
     */
    public float mOffsetY;

    public HandGesture(Context context, int resId) {
        mHandBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        mOffsetX = 0.39333335f;
        mOffsetY = 0.04315197f;
        mHandScale = 0.5f;
    }

    public HandGesture(Context context, int resId, float offsetX, float offsetY, float scale) {
        // Decodes through FontLoader with a 600 by 600 request, then rescales by the factor 600
        // divided by the decoded width.
        Bitmap b = FontLoader.decodeResource(context, resId, 600, 600);
        mHandBitmap = FontLoader.scale(b, 600f / b.getWidth());
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mHandScale = scale;
    }

    public void draw(Canvas canvas, int x, int y, float mShowScaleByResolution) {
        // save and restore keep the concatenated matrix from affecting later drawing on this
        // canvas.
        canvas.save();
        //手势缩放比例
        float temScale = mHandScale * mShowScaleByResolution;
        //平移放大后的手势图片
        Matrix matrix = new Matrix();
        matrix.preScale(temScale, temScale);
        // The translation subtracts the scaled fingertip position, so bitmap point
        // (width*mOffsetX, height*mOffsetY) lands on (x, y); with width 600, mOffsetX 0.5 and
        // combined scale 0.5, the shift is x-150, and bitmap x 300 scales to 150 and ends at x.
        matrix.postTranslate(x - mHandScale * mShowScaleByResolution * mHandBitmap.getWidth() * mOffsetX, y - mHandScale * mShowScaleByResolution * mHandBitmap.getHeight() * mOffsetY);
        canvas.concat(matrix);
        canvas.drawBitmap(mHandBitmap, 0, 0, null);
        canvas.restore();
    }


    public Bitmap getHandBitmap() {
        return mHandBitmap;
    }

    public void setHandBitmap(Bitmap mHandBitmap) {
        this.mHandBitmap = mHandBitmap;
    }

    public float getHandScale() {
        return mHandScale;
    }

    public void setHandScale(float mHandScale) {
        this.mHandScale = mHandScale;
    }

    public float getOffsetX() {
        return mOffsetX;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public void setOffsetY(float offsetY) {
        mOffsetY = offsetY;
    }
    
    public void setSize(float size){
        mHandScale=size;
    }
}
