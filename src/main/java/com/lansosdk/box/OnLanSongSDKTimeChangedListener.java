package com.lansosdk.box;

/**
 * Called when the composition time changes.
 */
public interface OnLanSongSDKTimeChangedListener {
	/**
	 * ptsUs is the new composition time in microseconds, beside percent.
	 */
	void onLanSongSDKTimeChanged(long ptsUs, int percent);
}
