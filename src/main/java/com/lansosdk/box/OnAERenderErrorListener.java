package com.lansosdk.box;

/**
 * Called when an AE render stops on an error.
 */
public interface OnAERenderErrorListener {
	/**
	 * The error arrives as message text rather than a numeric code.
	 */
	void onError(String message);
}
