/*
 * Owns an offscreen framebuffer with an RGBA texture and a renderbuffer, both fboWidth x
 * fboHeight, and exposes the texture id through getTexture(). The constructor generates the three
 * ids and gives the texture and the renderbuffer storage of the same size. It then reads a status,
 * logs any value other than GL_FRAMEBUFFER_COMPLETE, and resets the texture binding and the active
 * id to 0. bindAndClear() selects this target before each frame, and release() deletes whatever is
 * still allocated.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

/**
 * 输出纹理.
 */
public final class OffscreenTarget
{
	private int[] framebuffer;
	private int[] texture;
	private int[] renderbuffer;
	private int width;
	private int height;

	protected OffscreenTarget(int fboWidth, int fboHeight)
	{
		this.width = fboWidth;
		this.height = fboHeight;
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

		GlApi.useProgram(33984); //这里使用的是GL_TEXTURE0给与的纹理id...
		GlApi.genTextures(1, this.texture, 0); //获取到一个texture
		
		/*把texture的id,绑定到了GL_TEXTURE0上,这样,后面使用绑定的framebuffer的id来做的话,就能把texture做为输出结果.*/
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, this.texture[0]); 
		
		GlApi.loadTexImage(GLES20.GL_RGBA, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null); //把一个乱码(空)的图像给到上面的GL_TEXTURE0
		
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);//这里设置的放大模式.
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR); //这里设置的缩小模式.

		GlApi.unbindFramebuffer(this.renderbuffer[0]);
		// The renderbuffer gets exactly the stored width and height, the same as the texture.
		GlApi.setRenderbufferStorage(this.width, this.height);
		GlApi.bindBuffer(this.renderbuffer[0]);
		
		/* 这里激活为刚刚初始化的FrameBufferId,*/
		GlApi.activateTextureUnit(this.framebuffer[0]);
		GlApi.deleteBuffer(this.texture[0]);
       
		/* 
		 * 返回FBO的完整性状态,
		 * 如果不是GL_FRAMEBUFFER_COMPLETE=36053 ,就是没有创建成功.
		 * 
		 *  */
		int status=GlApi.createSurfaceHandle();
		// A bad status is only logged. The object is still constructed, and getTexture() still
		// returns the id.
		if (status!= GLES20.GL_FRAMEBUFFER_COMPLETE)
			LSOLog.e(": Failed to set up render buffer with status " + status);
		
		
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, 0); //解绑定,把绑定的Texture解绑定.
		GlApi.activateTextureUnit(0);
	}
	
	/**
	 * 绑定为,等待输出的下一块画面.
	 */
	protected final void bindAndClear()
	{
		GlApi.activateTextureUnit(this.framebuffer[0]);  //先激活为刚创建的FrameBuffer.
		GlApi.setClearColor(0.0F, 0.0F, 0.0F, 0.0F);     //把颜色清为透明色.

		// Unlike FboRenderer.drawToTexture(), this method passes no size to
		// CompositionBridge.shaderStep3. Only the selection and the transparent clear colour are
		// set here.
		GlApi.bindFramebuffer(16640);
	}

	protected final int getTexture()
	{
		return this.texture[0];
	}

	/**
	 * 销毁输出buffer.
	 */
	protected final void release()
	{
		// Each array is nulled after deletion, so a repeated release() deletes nothing twice.
		// getTexture() throws NullPointerException after release(), because texture is null.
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
