package com.lansosdk.box;

/**
 * A surface frames are drawn to.
 */
public interface FrameRenderer {
	void makeCurrent();
}
