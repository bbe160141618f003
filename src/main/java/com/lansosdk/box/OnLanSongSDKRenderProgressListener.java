package com.lansosdk.box;

/**
 * Progress of a render.
 */
public interface OnLanSongSDKRenderProgressListener {
	/**
	 * ptsUs is the rendered time in microseconds, beside percent done.
	 */
	void onLanSongSDKRenderProgress(long ptsUs, int percent);
}
