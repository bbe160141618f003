package com.lansosdk.box;

/**
 * Progress reported on the engine thread itself.
 */
public interface OnLanSongSDKThreadProgressListener {
	/**
	 * Runs on the engine thread, so long work here delays the engine.
	 */
	void onLanSongSDKProgress(long ptsUs, int percent);
}
