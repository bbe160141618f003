package com.lansosdk.box;

/**
 * Progress of a job.
 */
public interface OnLanSongSDKProgressListener {
	/**
	 * ptsUs is the job's current time in microseconds, beside percent done.
	 */
	void onLanSongSDKProgress(long ptsUs, int percent);
}
