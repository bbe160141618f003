package com.lansosdk.box;

import android.graphics.Bitmap;

/**
 * 生成缩略图的回调类; <br>
 */
public interface ThumbnailReceiver {
    /**
     * 回调返回bitmap.
     *
     * @param bitmap extracted bitmap.
     */
    void onBitmap(Bitmap bitmap);
}
