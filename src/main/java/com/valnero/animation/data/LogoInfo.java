/*
 * Draws a bitmap logo inside the editable rectangle inherited from EditInfo, rotated by the
 * inherited rotation around the rectangle's center. On the first on-screen draw, initDrawArea
 * scales the bitmap into a fixed pixel range and pins it near a chosen corner of the canvas.
 * drawForCompose reuses that same area on an output canvas scaled by a ratio.
 */
package com.valnero.animation.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class LogoInfo extends EditInfo{

    public Bitmap mBitmap;
    public int mInitPos = INIT_POS_RIGHT_BOTTOM;

    public LogoInfo(Bitmap bitmap, int initPos) {
        mBitmap = bitmap;
        mInitPos = initPos;
        // The 120 and 500 pixel bounds set here are the limits that initDrawArea scales the bitmap
        // into.
        setLimitSize(true);
        mMinIconSize = 120;
        mMaxIconSize = 500;
        mOutSideEnable = false;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        super.draw(canvas, time);
        if(mBitmap == null){
            return;
        }

        // The area is laid out from this canvas's size only while mInited is false.
        if(!mInited){
            initDrawArea(canvas);
        }
        drawAtArea(canvas, time);
    }

    @Override
    public void drawForCompose(Canvas canvas, long time, float scaleRatio) {
        //编辑框坐标系需先按比例缩放到合成画布
        canvas.save();
        // Scaling about the origin maps the edit coordinates onto the output canvas. Nothing here
        // checks for a null bitmap or sets up the area, so draw must already have set the area and
        // the bitmap must not be null.
        canvas.scale(scaleRatio, scaleRatio, 0, 0);
        drawAtArea(canvas, time);
        canvas.restore();
    }

    private void drawAtArea(Canvas canvas, long time) {
        RectF rect = getDrawArea();
        float logoCenterX = rect.centerX();
        float logoCenterY = rect.centerY();
        // save and restore keep the rotation from leaking into later drawing, and the whole bitmap
        // is stretched into the draw area.
        canvas.save();
        canvas.rotate(getRotateDegree(), logoCenterX, logoCenterY);
        //画区域
        canvas.drawBitmap(getBitmap(), new Rect(0, 0, getBitmap().getWidth(), getBitmap().getHeight()), getDrawArea(), null);
        canvas.restore();
    }

    public void initDrawArea(Canvas canvas) {
        //logo等比缩放：短边小于mMinIconSize时放大，长边大于mMaxIconSize时缩小
        //计算原始logo的位置
        Bitmap bitmap = getBitmap();
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // Only the first matching branch runs, so a 100x1000 bitmap grows to 120x1200 and is not
        // then shrunk to the 500 limit. Examples: 80x200 becomes 120x300, and 1000x400 becomes
        // 500x200.
        if (width <= height && width < mMinIconSize) {
            float ratio = (float) mMinIconSize / width;
            width = mMinIconSize;
            height = height * ratio;
        } else if (height <= width && height < mMinIconSize) {
            float ratio = (float) mMinIconSize / height;
            height = mMinIconSize;
            width = width * ratio;
        } else if (width >= height && width > mMaxIconSize) {
            float ratio = mMaxIconSize / width;
            width = mMaxIconSize;
            height = height * ratio;
        } else if (height >= width && height > mMaxIconSize) {
            float ratio = mMaxIconSize / height;
            height = mMaxIconSize;
            width = width * ratio;
        }
        float left = 0;
        float right = 0;
        float top = 0;
        float bottom = 0;

        int logoGap = 60;
        // A 120x300 logo at the right-bottom of a 1080x1920 canvas gets right 1020, left 900,
        // bottom 1860 and top 1560; an unknown position leaves all four edges at 0.
        if (getInitPos() == INIT_POS_LEFT_TOP) {

            left = logoGap;
            right = left + width;

            top = logoGap;
            bottom = top + height;
        } else if (getInitPos() == INIT_POS_LEFT_BOTTOM) {
            left = logoGap;
            right = left + width;

            bottom = canvas.getHeight() - logoGap;
            top = bottom - height;
        } else if (getInitPos() == INIT_POS_RIGHT_TOP) {
            right = canvas.getWidth() - logoGap;
            left = right - width;

            top = logoGap;
            bottom = top + height;
        } else if (getInitPos() == INIT_POS_RIGHT_BOTTOM) {
            right = canvas.getWidth() - logoGap;
            left = right - width;

            bottom = canvas.getHeight() - logoGap;
            top = bottom - height;
        }

        setDrawArea(new RectF(left, top, right, bottom));
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public int getInitPos() {
        return mInitPos;
    }

    public void setInitPos(int initPos) {
        mInitPos = initPos;
    }

    public static final int INIT_POS_LEFT_TOP = 0;
    public static final int INIT_POS_LEFT_BOTTOM = 1;
    public static final int INIT_POS_RIGHT_TOP = 2;
    public static final int INIT_POS_RIGHT_BOTTOM = 3;
}
