package com.lansosdk.box;

/**
 * Progress of an AE render.
 */
public interface OnAERenderProgressListener {
	/**
	 * ptsUs is the time reached in microseconds, beside percent done.
	 */
	void onProgress(long ptsUs, int percent);
}
