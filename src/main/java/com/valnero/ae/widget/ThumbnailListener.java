package com.valnero.ae.widget;

import android.graphics.Bitmap;

import com.lansosdk.box.OnLanSongSDKThumbnailListener;

/**
 * Implements the SDK thumbnail callback with an empty body, discarding each bitmap.
 */
public class ThumbnailListener implements OnLanSongSDKThumbnailListener {

    @Override
    public void onLanSongSDKThumbnail(Bitmap bmp) {
    }

}
