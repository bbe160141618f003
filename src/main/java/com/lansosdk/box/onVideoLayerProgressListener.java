package com.lansosdk.box;

/**
 * Progress of a video layer.
 */
public interface onVideoLayerProgressListener {
	/**
	 * ptsUs is the layer's frame time, in microseconds.
	 */
	void onProgress(Layer layer, long ptsUs);
}
