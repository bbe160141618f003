package com.lansosdk.box;

/**
 * Lets the caller change each decoded frame.
 */
public interface OnLanSongSDKFrameOutListener {
	/**
	 * Returns the frame to use, the same length as the one given, or null to keep the original.
	 */
	byte[] onVideoFrameOut(byte[] frame, int width, int height, int rotation);
}
