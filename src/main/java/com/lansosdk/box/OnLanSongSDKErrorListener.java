package com.lansosdk.box;

/**
 * Called when a job stops on an error.
 */
public interface OnLanSongSDKErrorListener {
	/**
	 * Only a numeric code is passed; no message text comes with it.
	 */
	void onLanSongSDKError(int errorCode);
}
