package com.lansosdk.box;

import android.graphics.Bitmap;

/**
 * Receives thumbnails as they are decoded.
 */
public interface OnLanSongSDKThumbnailListener {
	/**
	 * One bitmap per call; several thumbnails arrive as several calls.
	 */
	void onLanSongSDKThumbnail(Bitmap bitmap);
}
