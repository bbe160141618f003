package com.lansosdk.box;

/**
 * Called when an MV layer reaches its end.
 */
public interface onMVLayerEndListener {
	/**
	 * layer is the MV layer that reached its end.
	 */
	void onEnd(Layer layer);
}
