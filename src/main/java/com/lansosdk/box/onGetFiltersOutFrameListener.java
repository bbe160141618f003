package com.lansosdk.box;

import android.graphics.Bitmap;

/**
 * Receives each filtered bitmap.
 */
public interface onGetFiltersOutFrameListener {
	/**
	 * Called once for each filtered bitmap, with v being the run that made it.
	 */
	void onOutFrame(BitmapGetFilters v, Bitmap bitmap);
}
