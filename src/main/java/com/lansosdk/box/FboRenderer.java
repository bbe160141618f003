/*
 * Creates one framebuffer and one RGBA texture of fboWidth x fboHeight, and switches drawing
 * between them and an output of screenWidth x screenHeight. The constructor generates both ids and
 * configures the texture with linear filtering and edge clamping. It then reads a status, logs it
 * if it is not GL_FRAMEBUFFER_COMPLETE, and resets the texture binding and the active id to 0.
 * drawToTexture() and drawToScreen() each pass an id together with the matching size to
 * CompositionBridge.shaderStep3. release() returns to the screen target before deleting anything.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

public final class FboRenderer
{
	private int[] framebuffer;
	private int[] texture;
	private int width;
	private int height;
	private int outputWidth;
	private int outputHeight;

	protected FboRenderer(int fboWidth, int fboHeight, int screenWidth, int screenHeight)
	{
		this.width = fboWidth;
		this.height = fboHeight;
		this.outputWidth = screenWidth;
		this.outputHeight = screenHeight;
		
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
		
		this.framebuffer = new int[1];
		this.texture = new int[1];

		GlApi.genFramebuffers(this.framebuffer, 0);// 产生1个Buffer

		GlApi.useProgram(33987);
		
		GlApi.genTextures(1, this.texture, 0);
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, this.texture[0]);

		GlApi.loadTexImage(GLES20.GL_RGBA, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

		
		
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

		GlApi.activateTextureUnit(this.framebuffer[0]);
		GlApi.deleteBuffer(this.texture[0]);

		// The status is read only after both the framebuffer id and the texture id have been
		// passed in. A bad status is only logged, so construction still completes.
		int error	=	GlApi.createSurfaceHandle();
		if (error!= GLES20.GL_FRAMEBUFFER_COMPLETE)
			LSOLog.e(": Failed to set up render buffer with status " + error
					+ " and OpenGLES error " + GlApi.getLastError());
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, 0);
		// The constructor returns with the texture binding and the active id both at 0, whichever
		// target was current before.
		GlApi.activateTextureUnit(0);
	}

	protected final void drawToTexture()
	{
		GlApi.activateTextureUnit(this.framebuffer[0]);
		GlApi.setClearColor(0.0F, 0.0F, 0.0F, 0.0F);

		GlApi.bindFramebuffer(16640);
		// The size passed follows the target: the FBO size here, and the output size in
		// drawToScreen().
		CompositionBridge.shaderStep3(this.width, this.height);
	}

	protected final void drawToScreen()
	{
		GlApi.activateTextureUnit(0);
		CompositionBridge.shaderStep3(this.outputWidth, this.outputHeight);
	}

	protected final void release()
	{
		drawToScreen(); //现在释放的时候,是绑定状态,后面需要绑定到非绑定状态
		// Each array is nulled after deletion, so a second release() only repeats drawToScreen().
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
	}
}
