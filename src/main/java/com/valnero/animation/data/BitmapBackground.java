/*
 * Pairs a bitmap with TYPE_BITMAP, so code that switches on getType knows to read getBitmap.
 */
package com.valnero.animation.data;

import android.graphics.Bitmap;

/**
 * A picture background.
 */
public class BitmapBackground extends VideoBackground {

    public Bitmap mBitmap;

    public BitmapBackground(Bitmap bitmap) {
        super(TYPE_BITMAP);
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
