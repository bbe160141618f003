package com.lansosdk.box;

/**
 * Called once with the path of the exported file.
 */
public interface OnLanSongSDKExportCompletedListener {
	/**
	 * Called once per export; dstVideo is the exported file's path.
	 */
	void onLanSongSDKExportCompleted(String dstVideo);
}
