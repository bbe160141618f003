/*
 * Holds a decoded picture and its size, and rejects a null or recycled bitmap at construction. The
 * size is read once, so getWidth and getHeight still answer after the bitmap is recycled.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A picture used as an asset.
 */
public class LSOBitmapAsset extends LSOAsset {

    private Bitmap bitmap;
    private final int width;
    private final int height;

    public LSOBitmapAsset(Bitmap bmp) throws Exception {
        if (bmp == null || bmp.isRecycled()) {
            throw new LSOFileNotSupportException("bitmap is null or recycled");
        }
        this.bitmap = bmp;
        this.width = bmp.getWidth();
        this.height = bmp.getHeight();
    }

    public LSOBitmapAsset(String path) throws Exception {
        // BitmapFactory.decodeFile returns null for a file it cannot decode, and the main
        // constructor rejects that null.
        this(BitmapFactory.decodeFile(path));
    }

    @Override
    public boolean isBitmapAsset() {
        return true;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // The reference is cleared even if the bitmap was already recycled, so getBitmap returns
        // null afterwards.
        bitmap = null;
    }

    @Override
    public void release() {
        recycleBitmap();
        super.release();
    }
}
