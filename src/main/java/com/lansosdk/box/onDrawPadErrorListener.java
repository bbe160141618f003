package com.lansosdk.box;

/**
 * Called when a draw pad stops on an error.
 */
public interface onDrawPadErrorListener {
	/**
	 * what is the error code; v tells which pad stopped.
	 */
	void onError(DrawPad v, int what);
}
