package com.lansosdk.box;

/**
 * Receives presentation times.
 */
public interface PtsCallback {
	/**
	 * ptsUs is a presentation time in microseconds.
	 */
	void onPts(long ptsUs);
}
