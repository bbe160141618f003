package com.valnero.animation.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 溶图遮罩: the mask picture that blends the video into its background.
 */
public class RongTu {

    public Bitmap mBitmap;

    public RongTu(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public RongTu(String path) {
        // decodeFile returns null for a missing or undecodable file, leaving mBitmap null.
        this(BitmapFactory.decodeFile(path));
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
