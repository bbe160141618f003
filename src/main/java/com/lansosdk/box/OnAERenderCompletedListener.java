package com.lansosdk.box;

/**
 * Called once when an AE render has written its file.
 */
public interface OnAERenderCompletedListener {
	/**
	 * path is the written file, passed once writing has ended.
	 */
	void onCompleted(String path);
}
