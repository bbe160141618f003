package com.lansosdk.box;

/**
 * Progress of a draw pad, on the main thread.
 */
public interface onDrawPadProgressListener {
	/**
	 * currentTimeUs is in microseconds. This runs on the main thread, so views may be touched
	 * here.
	 */
	void onProgress(DrawPad v, long currentTimeUs);
}
