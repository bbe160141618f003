package com.lansosdk.box;

/**
 * Receives the time of mixed audio samples.
 */
public interface TimeListener {
	/**
	 * ptsUs is the samples' time in microseconds.
	 */
	void onTimeUpdate(long ptsUs);
}
