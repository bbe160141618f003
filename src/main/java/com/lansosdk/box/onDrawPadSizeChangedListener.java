package com.lansosdk.box;

/**
 * Called when the draw pad view has its size.
 */
public interface onDrawPadSizeChangedListener {
	/**
	 * The sizes are the view's, in pixels, not the draw pad's.
	 */
	void onSizeChanged(int viewWidth, int viewHeight);
}
