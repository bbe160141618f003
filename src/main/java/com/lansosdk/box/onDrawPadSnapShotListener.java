package com.lansosdk.box;

import android.graphics.Bitmap;

/**
 * Receives snapshots of a draw pad.
 */
public interface onDrawPadSnapShotListener {
	/**
	 * Each snapshot arrives as its own Bitmap, together with the pad v it came from.
	 */
	void onSnapShot(DrawPad v, Bitmap bitmap);
}
