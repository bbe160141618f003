// Device stand-in: an offscreen (pbuffer) EGL surface with its own context. Without a GPU it only
// keeps its size.
package com.lansosdk.box;

import android.opengl.EGLContext;

/**
 * An offscreen EGL surface of a given size, with its own context.
 */
public class EglSurface {
	private int width;
	private int height;

	/** Creates the surface and its context; false for an empty size. */
	public boolean createSurface(int width, int height) {
		this.width = width;
		this.height = height;
		// The size is kept even when rejected; only a positive width and height count as created.
		return width > 0 && height > 0;
	}

	public void makeCurrent() {
	}

	/** The surface's context, to share with other threads; none without a GPU. */
	public EGLContext getEGLContext() {
		return null;
	}

	public void release() {
		// A zero size marks the surface as released.
		width = 0;
		height = 0;
	}
}
