/*
 * Drawing object for an image. parseHandDrawInfo reads the path from its PicHandDrawInfo, decodes
 * the picture and fixes the drawing area. createFinalBitmap stretches that picture into a bitmap
 * the size of the area, and it runs again on every area change.
 */
package com.valnero.animation.widget.handdraw;

import app.anim.font.FontLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片类型填字动画
 */
public class PicHandDrawObject extends HandDrawObject {

    /**
     * 图片路径
     */
    public String picPath;

    /**
     * 位图
     */
    public Bitmap bitmap;

    public PicHandDrawObject(Context context, PicHandDrawInfo handDrawInfo, HandGesture gesture) {
        super(context, handDrawInfo, gesture);
        init();

    }

    @Override
    public void parseHandDrawInfo() {
        super.parseHandDrawInfo();
        picPath = ((PicHandDrawInfo) mHandDrawInfo).getPath();
        bitmap = FontLoader.decodeFile(picPath, 600, 600);
        if (mHandDrawInfo.getDrawArea() != null) {
            RectF rectF = mHandDrawInfo.getDrawArea();
            // A new RectF is built, so later edits to mDrawArea do not move the rectangle held by
            // the info.
            mDrawArea = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
        } else {
            float centerX = mHandDrawInfo.getCenterX();
            float centerY = mHandDrawInfo.getCenterY();
            float drawWidth = mHandDrawInfo.getWidth();
            // With no saved area, the height follows the picture's aspect: width 200 on a 600x300
            // picture gives 100, so with center (100, 100) the area is (0, 50, 200, 150).
            float drawHeight = drawWidth * bitmap.getHeight() / bitmap.getWidth();
            mDrawArea = new RectF(centerX - drawWidth / 2, centerY - drawHeight / 2, centerX + drawWidth / 2, centerY + drawHeight / 2);
        }
    }

    @Override
    public void onDrawGradually(Canvas canvas, float drawPercent) {

    }

    @Override
    public void drawGraduallyInit() {

    }

    @Override
    public void onAreaChange() {
        createFinalBitmap();
    }

    @Override
    public void createFinalBitmap() {
        // Sizes are truncated to whole pixels; an area less than 1 pixel wide or tall gives 0,
        // which Bitmap.createBitmap rejects.
        mFinalBitmap = Bitmap.createBitmap((int) mDrawArea.width(), (int) mDrawArea.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mFinalBitmap);
        // The whole source picture is stretched to fill the bitmap, so an area that does not match
        // the picture's aspect distorts it.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, mFinalBitmap.getWidth(), mFinalBitmap.getHeight()), null);
    }


    @Override
    public boolean isDeletable() {
        return true;
    }


}
