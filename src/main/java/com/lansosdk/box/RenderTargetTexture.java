/*
 * Creates an offscreen framebuffer with an RGBA texture and a renderbuffer, both width x height,
 * to be drawn into and then read back through getTexture(). The constructor follows the same steps
 * and status check as OffscreenTarget. drawToTexture() selects the target, sets a transparent
 * clear colour and passes the stored size to CompositionBridge.shaderStep3. release() deletes each
 * of the three objects once.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

public final class RenderTargetTexture
{
	private int[] framebuffer;
	private int[] texture;
	private int[] renderbuffer;
	private int width;
	private int height;

	protected RenderTargetTexture(int width, int height)
	{
		this.width = width;
		this.height = height;
		if (this.framebuffer != null)
		{
			GLES20.glDeleteFramebuffers(1, this.framebuffer, 0);
			this.framebuffer = null;
		}
		if (this.texture != null)
		{
			GlApi.deleteTextures(1, this.texture);
			this.texture = null;
		}
		if (this.renderbuffer != null)
		{
			GLES20.glDeleteRenderbuffers(1, this.renderbuffer, 0);
			this.renderbuffer = null;
		}
		this.framebuffer = new int[1];
		this.texture = new int[1];
		this.renderbuffer = new int[1];

		GlApi.genFramebuffers(this.framebuffer, 0);
		GlApi.genRenderbuffers(this.renderbuffer);

		GlApi.useProgram(33984);
		GlApi.genTextures(1, this.texture, 0);
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, this.texture[0]);

		GlApi.loadTexImage(GLES20.GL_RGBA, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

		GlApi.unbindFramebuffer(this.renderbuffer[0]);
		GlApi.setRenderbufferStorage(this.width, this.height);
		GlApi.bindBuffer(this.renderbuffer[0]);

		GlApi.activateTextureUnit(this.framebuffer[0]);
		GlApi.deleteBuffer(this.texture[0]);

		int status = GlApi.createSurfaceHandle();
		// 36053 is the value the other targets compare against as GLES20.GL_FRAMEBUFFER_COMPLETE.
		// A mismatch is only logged.
		if (status != 36053)
			LSOLog.e(": Failed to set up render buffer with status " + status);
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, 0);
		GlApi.activateTextureUnit(0);
	}

	protected final void drawToTexture()
	{
		GlApi.activateTextureUnit(this.framebuffer[0]);
		GlApi.setClearColor(0.0F, 0.0F, 0.0F, 0.0F);

		GlApi.bindFramebuffer(16640);
		// The size passed is the one given to the constructor, so it always matches the texture
		// storage.
		CompositionBridge.shaderStep3(this.width, this.height);
	}

	protected final int getTexture()
	{
		return this.texture[0];
	}

	protected final void release()
	{
		// The arrays are nulled after deletion, so repeat calls skip them, and getTexture() throws
		// NullPointerException afterwards.
		if (this.framebuffer != null)
		{
			GLES20.glDeleteFramebuffers(1, this.framebuffer, 0);
			this.framebuffer = null;
		}
		if (this.texture != null)
		{
			GlApi.deleteTextures(1, this.texture);
			this.texture = null;
		}
		if (this.renderbuffer != null)
		{
			GLES20.glDeleteRenderbuffers(1, this.renderbuffer, 0);
			this.renderbuffer = null;
		}
	}
}
