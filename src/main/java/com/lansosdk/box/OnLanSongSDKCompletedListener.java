package com.lansosdk.box;

/**
 * Called once with the path of the finished file.
 */
public interface OnLanSongSDKCompletedListener {
	/**
	 * Called once per job; dstVideo is the output file's path.
	 */
	void onLanSongSDKCompleted(String dstVideo);
}
