package com.lansosdk.box;

/**
 * Called when a layer becomes available.
 */
public interface onLayerAvailableListener {
	/**
	 * layer is the one that became available.
	 */
	void onAvailable(Layer layer);
}
