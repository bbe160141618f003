package com.lansosdk.box;

/**
 * Called when a draw pad recording has finished.
 */
public interface onDrawPadRecordCompletedListener {
	/**
	 * path is the file that pad v recorded.
	 */
	void onRecordCompleted(DrawPad v, String path);
}
