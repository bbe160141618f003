package com.lansosdk.box;

/**
 * Called when an asynchronous cancel has finished.
 */
public interface OnDrawPadCancelAsyncListener {
	/**
	 * These are two separate callbacks; implementations must provide both, even empty.
	 */
	void onCanceled();
	void onCancelAsyncCompleted();
}
