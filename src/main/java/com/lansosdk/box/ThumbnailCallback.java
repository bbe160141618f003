/*
 * Thumbnail receiver that forwards each bitmap to the SDK thumbnail listener when one was given;
 * with a null listener the bitmaps are dropped.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

final class ThumbnailCallback implements ThumbnailReceiver {
	private OnLanSongSDKThumbnailListener listener;
	private LSOVideoAssetOld videoAsset;
	
    ThumbnailCallback(LSOVideoAssetOld videoAsset, OnLanSongSDKThumbnailListener listener) {
    	this.videoAsset = videoAsset;
        this.listener = listener;
    }

    @Override
    public final void onBitmap(Bitmap bitmap) {
        if(listener!=null){
    		listener.onLanSongSDKThumbnail(bitmap);
    	}
    }
}
