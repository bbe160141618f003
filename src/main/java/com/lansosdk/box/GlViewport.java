package com.lansosdk.box;

import android.opengl.GLES20;

/**
 * The viewport and the offscreen framebuffer of the current GL context.
 */
public class GlViewport {
	/**
	 * Static: one remembered viewport for the whole process, not one per GL context.
	 */
	private static int width;
	private static int height;

	/** Sets the viewport to width x height from the origin. */
	public static void setViewport(int w, int h) {
		width = w;
		height = h;
		GLES20.glViewport(0, 0, w, h);
	}

	/** Sets the viewport last given again, after another target has changed it. */
	public static void apply() {
		GLES20.glViewport(0, 0, width, height);
	}

	/** Clears the colour buffer. */
	public static void clear() {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * Gives the bound framebuffer an RGBA texture of width x height as its colour attachment and
	 * a 16-bit depth renderbuffer.
	 */
	public static void setupFramebuffer(int w, int h, int texture, int renderbuffer) {
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, texture);
		// Null data allocates storage only; the contents stay undefined until something is drawn
		// into them.
		GlApi.loadTexImage(GLES20.GL_RGBA, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		LSGLES.attachColorTexture(texture);
		LSGLES.bindRenderbuffer(renderbuffer);
		// The attachments go to whichever framebuffer is bound, so bind it before this call.
		GlApi.setRenderbufferStorage(w, h);
		LSGLES.attachDepthBuffer(renderbuffer);
	}

	public static void bindFramebuffer(int framebuffer) {
		LSGLES.bindFramebuffer(framebuffer);
	}

	/** Draws to the screen or window surface again. */
	public static void unbindFramebuffer() {
		// Framebuffer 0 is the default, window-backed framebuffer.
		LSGLES.bindFramebuffer(0);
	}
}
