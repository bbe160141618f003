package com.lansosdk.box;

import java.nio.ByteBuffer;

/**
 * Lets the caller replace a layer's frame before it is drawn.
 */
public interface OnCustomFrameOutListener {
	/**
	 * Gets the frame's YUV data and an RGBA buffer to fill; returns a positive value when it filled
	 * the RGBA buffer.
	 */
	int onCustomFrameOut(ByteBuffer yuv, ByteBuffer rgba, int width, int height);
}
