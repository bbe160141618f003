package com.lansosdk.box;

/**
 * Progress of preparing a composition.
 */
public interface OnLanSongSDKPrepareProgressListener {
	/**
	 * index and count locate the item; onPrepareCompleted is a separate call.
	 */
	void onPrepareProgress(int percent, int index, int count);
	void onPrepareCompleted();
}
