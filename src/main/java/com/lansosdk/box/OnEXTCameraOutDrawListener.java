package com.lansosdk.box;

/**
 * Called when the external camera has drawn a frame.
 */
public interface OnEXTCameraOutDrawListener {
	/**
	 * The frame's texture, its matrix and size; onReleaseFrame is a separate call.
	 */
	void onDrawFrame(int textureId, float[] matrix, int width, int height);
	void onReleaseFrame();
}
