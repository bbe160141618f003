package com.lansosdk.box;

/**
 * A surface frames are drawn to.
 */
public interface Renderer {
	void makeCurrent();
}
