package com.lansosdk.box;

/**
 * Called when playback reaches the end.
 */
public interface OnLanSongSDKPlayCompletedListener {
	/**
	 * Takes no arguments; reaching the end is the whole signal.
	 */
	void onLanSongSDKPlayCompleted();
}
