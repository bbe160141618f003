package com.lansosdk.box;

/**
 * Receives each frame a draw pad puts out.
 */
public interface onDrawPadOutFrameListener {
	/**
	 * obj is a Bitmap, or the frame's bytes when the pad puts out raw data.
	 */
	void onDrawPadOutFrame(DrawPad v, Object obj, int type, long ptsUs);
}
