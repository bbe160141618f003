/*
 * A single callback that receives a playback time and a percent.
 */
package com.lansosdk.box;

/**
 * Playback progress.
 */
public interface OnLanSongSDKPlayProgressListener {
	void onLanSongSDKPlayProgress(long ptsUs, int percent);
}
