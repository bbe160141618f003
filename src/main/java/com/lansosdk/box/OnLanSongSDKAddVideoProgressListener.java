package com.lansosdk.box;

import java.util.List;

/**
 * Progress of adding a video to a composition.
 */
public interface OnLanSongSDKAddVideoProgressListener {
	/**
	 * index and count locate the video. layers is an untyped List; cast its elements.
	 */
	void onAddVideoProgress(int percent, int index, int count);
	void onAddVideoCompleted(List layers);
}
