package com.lansosdk.box;

/**
 * Called when a layer is ready.
 */
public interface OnLayerAlreadyListener {
	/**
	 * The layer's width and height are passed alongside it once ready.
	 */
	void onLayerAlready(VideoDataLayer layer, int width, int height);
}
