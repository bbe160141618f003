package com.lansosdk.box;

/**
 * Progress of an export.
 */
public interface OnLanSongSDKExportProgressListener {
	/**
	 * ptsUs is the time exported so far in microseconds, beside percent.
	 */
	void onLanSongSDKExportProgress(long ptsUs, int percent);
}
