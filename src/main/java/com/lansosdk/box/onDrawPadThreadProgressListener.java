package com.lansosdk.box;

/**
 * Progress of a draw pad, on its own thread.
 */
public interface onDrawPadThreadProgressListener {
	/**
	 * Runs on the pad's own thread, not the main one, so views must not be touched here.
	 */
	void onThreadProgress(DrawPad v, long currentTimeUs);
}
