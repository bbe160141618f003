package com.lansosdk.box;

/**
 * Called when preview buffering starts or ends.
 */
public interface OnLanSongSDKPreviewBufferingListener {
	/**
	 * true when buffering starts, false when it ends.
	 */
	void onLanSongSDKBuffering(boolean buffering);
}
