/*
 * Callback taking a layer and a ptsUs timestamp, one call per reported frame.
 */
package com.lansosdk.box;

public interface FrameListener {

	void onFrame(Layer layer, long ptsUs);
}
