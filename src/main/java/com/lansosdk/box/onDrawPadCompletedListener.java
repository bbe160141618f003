package com.lansosdk.box;

/**
 * Called when a draw pad has finished.
 */
public interface onDrawPadCompletedListener {
	/**
	 * v is the pad that finished, so one listener can serve several pads.
	 */
	void onCompleted(DrawPad v);
}
