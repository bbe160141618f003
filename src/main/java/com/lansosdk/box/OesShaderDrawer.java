/*
 * Draws an external texture through a pass-through shader into an offscreen framebuffer of
 * outWidth x outHeight, and exposes the result as texture[0]. The field initialisers build the
 * program and look up its two attribute locations. The constructor generates a framebuffer, a
 * renderbuffer and an RGBA texture of the same size, and logs a status other than
 * GL_FRAMEBUFFER_COMPLETE. draw() renders one primitive per call from caller-supplied vertex and
 * texture-coordinate buffers. createOesTexture() makes ids for draw()'s textureId, and release()
 * deletes the program and all three objects. Each of these methods calls GLES20, which needs a
 * current GL context on the calling thread.
 */
package com.lansosdk.box;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public final class OesShaderDrawer
{
	
	// framebuffer's draw目标
	private int[] framebuffer;
	private int[] texture;
	private int[] renderbuffer;
	
	/**
	 * Not changed anywhere in this class. draw() binds textureId to this target and unbinds it
	 * with 0 on the same target at the end.
	 */
	private int textureTarget = 36197;

	// Basic vertex and fragment shaders
	private int program = GlHelper.createProgram("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = position;\n    textureCoordinate = (inputTextureCoordinate).xy;\n}\n",
			"#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\nvoid main() {\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n");
	/**
	 * Java runs field initialisers in textual order, so program is already built when both
	 * locations are looked up. Moving these fields above program would break the lookup.
	 */
	private int positionLocation = GlApi.getAttribLocation(this.program, "position");
	private int textureCoordLocation = GlApi.getAttribLocation(this.program, "inputTextureCoordinate");

	public OesShaderDrawer(int outWidth, int outHeight)
	{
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

		// All three ids are generated before any of them is bound.
		GlApi.genFramebuffers(this.framebuffer, 0);
		GlApi.genRenderbuffers(this.renderbuffer);

		// setup texture Id.
		GlApi.genTextures(1, this.texture, 0);
		GlApi.activateTextureUnit(this.framebuffer[0]);

		GlApi.useProgram(33984); //这里使用的是GL_TEXTURE0给与的纹理id...
		/*  把该纹理id,关联到GL_TEXTURE0这个地址上.   */
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, this.texture[0]); 
		GlApi.loadTexImage(GLES20.GL_RGBA, outWidth, outHeight, GLES20.GL_RGBA , GLES20.GL_UNSIGNED_BYTE, null); //把一个乱码(空)的图像给到上面的GL_TEXTURE0
		
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		/*这里设置的放大和缩放模式*/	
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

		GlApi.deleteBuffer(this.texture[0]);

		GlApi.unbindFramebuffer(this.renderbuffer[0]);
		// The renderbuffer storage uses the same outWidth x outHeight as the texture.
		GlApi.setRenderbufferStorage(outWidth, outHeight); //使用renderbuffer
		/*绑定后,具备了向此buffer输出的功能*/
		GlApi.bindBuffer(this.renderbuffer[0]);
		
		
		// A bad status is only logged. The drawer is still built, and getTexture() returns the id.
		int status  = GlApi.createSurfaceHandle();
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE)
			LSOLog.e(": Failed to set up render buffer with status " + status + " and error " + GlApi.getLastError());
	}

	/**
	 * Returns a new id on the external target with NEAREST minification, LINEAR magnification and
	 * edge clamping on both axes. Nothing in this class deletes it, so the caller owns the id.
	 */
	public static int createOesTexture()
	{
		int[] textures = new int[1];
		GlApi.genTextures(1, textures, 0);
		int textureId = textures[0];
		// bind external texture
		GlApi.bindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		// set filter
		GlApi.setTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GlApi.setTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GlApi.setTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GlApi.setTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	
		return textureId;
	}

	/**
	 * Strides are in bytes, and 0 means tightly packed. Texture coordinates are read as 2 floats
	 * per vertex, the .xy that the shader uses. textureId must be an external texture,
	 * because the target is 36197.
	 */
	public final void draw(FloatBuffer vertexBuffer, int vertexCount, int coordsPerVertex, int vertexStride,FloatBuffer textureBuffer, int textureId,int textureStride)
	{
		GlApi.activateTextureUnit(framebuffer[0]);  //先激活为刚创建的FrameBuffer.
		GlApi.setClearColor(0.0F, 0.0F, 0.0F, 0.0F);     //把颜色清为透明色.
		GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
		
		// draw() pairs each setup call with a reset at the end: setStateFlag(program) with
		// setStateFlag(0), bindTexture(target, textureId) with bindTexture(target, 0), and
		// activateTextureUnit(framebuffer[0]) with activateTextureUnit(0). Keep these pairs
		// together when reordering.
		GlApi.setStateFlag(this.program);
		GlApi.useProgram(33984);
		GlApi.bindTexture(textureTarget, textureId);

		GlApi.disableVertexAttribArray(this.positionLocation);
		// coordsPerVertex is the component count for position, for example 2 for a quad given as
		// x,y pairs. Both attribute pointers are set before vertexCount is handed to
		// GlApi.enableVertexAttribArray.
		GLES20.glVertexAttribPointer(this.positionLocation, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);

		GlApi.disableVertexAttribArray(this.textureCoordLocation);
		GLES20.glVertexAttribPointer(this.textureCoordLocation, 2, GLES20.GL_FLOAT, false, textureStride, textureBuffer);

		GlApi.enableVertexAttribArray(vertexCount);
		GlApi.disableCapability(this.positionLocation);
		GlApi.disableCapability(this.textureCoordLocation);

		GlApi.bindTexture(this.textureTarget, 0);
		GlApi.setStateFlag(0);
		GlApi.activateTextureUnit(0);
	}
	

	/**
	 * 返回处理后的图像.
	 */
	public final int getTexture(){
		// Valid only until release(). After release() texture is null and this call throws
		// NullPointerException.
		return this.texture[0];
	}
	
	/**
	 * 销毁,释放.
	 */
	public final void release(){
		// The framebuffer, texture and renderbuffer deletions below are skipped once their arrays
		// are null.
		GLES20.glDeleteProgram(this.program);
		this.program = -1;
		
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
