package com.lansosdk.box;

import android.opengl.EGLContext;

import java.nio.ByteBuffer;

/**
 * Receives each texture a layer draws.
 */
public interface OnTextureOutListener {
	/**
	 * Gets the frame's YUV data; returns the id of an RGBA texture drawn in the given context, or
	 * a value <= 0 to keep the original.
	 */
	int onTextureOut(EGLContext context, ByteBuffer yuv, int width, int height);
}
