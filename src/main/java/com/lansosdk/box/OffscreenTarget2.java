/*
 * Owns one framebuffer with an RGBA texture and a YuvFrameRenderer. feedData hands a frame to the
 * renderer, and render draws it into the framebuffer so the result sits in the texture from
 * getTextureId. Framebuffer sizes are rounded with alignTo16Round. All GL calls need the context
 * current on the calling thread.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

/**
 * 当要操作离屏的纹理时,才生成该类
 * 
 * 
 *
 */
public final class OffscreenTarget2 {

	private  int width =0;
	private  int height=0;
	private int[] textureIds=null;
	private int[] frameBuffer=null;
	private YuvFrameRenderer input=null;

	/**
	 * 
	 * @param srcW 目标视频原始的宽度
	 * @param srcH 目标视频原始的高度
	 * @param rotationValue 目标视频的旋转角度. 0,90,180,270,
	 * 
	 * 如果旋转角度是90,270,那么宽度和高度需要调换.
	 */
	public OffscreenTarget2(int srcW, int srcH, int rotationValue) {

		// For 90 or 270 the sides swap before rounding, so 1920x1080 at 90 becomes 1080x1920.
		int w=srcW;
		int h=srcH;
	
		if(rotationValue==90 || rotationValue==270)
		{
			w=srcH;
			h=srcW;
		}
		width=EncodeUtil.alignTo16Round(w);
		height=EncodeUtil.alignTo16Round(h);
		// The renderer gets the unswapped source size.
		input=new YuvFrameRenderer(srcW,srcH,true);

		setupFramebuffer(width,height);
	}
	/**
	 * 
	 * 注意:前两个参数是输出FBO的宽度和高度, 后两个参数是输入图像的宽度和高度.
	 * 
	 */
	public OffscreenTarget2(int srcWidth, int srcHeight,int outWidth,int outHeight) {
		this.width=EncodeUtil.alignTo16Round(srcWidth);
		this.height=EncodeUtil.alignTo16Round(srcHeight);
		input=new YuvFrameRenderer(outWidth,outHeight,true);
		setupFramebuffer(this.width,this.height);
	}
	
	
	/*
	 * 创建FBO和Texture, 注意：OpenGL中的Viewport的宽度和高度是输出FBO的宽度和高度
	 */
	private void setupFramebuffer(int texWidth, int texHeight) {
		
		// Deletes any earlier framebuffer and texture before creating new ones.
		if (frameBuffer != null) {
			GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
			frameBuffer = null;
		}
		if (textureIds != null) {
			GlApi.deleteTextures(1, textureIds);
			textureIds = null;
		}
		frameBuffer=new int[1];
		textureIds =new int[1];
		GlApi.genFramebuffers(frameBuffer, 0);
		GlApi.genTextures(textureIds.length, textureIds,0);
		
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, textureIds[0] );
		
		// Allocates texture storage with no initial pixels. The texture uses clamp-to-edge
		// wrapping and linear filtering.
		GlApi.loadTexImage(GLES20.GL_RGBA,
				texWidth, texHeight,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GlApi.setTexParameteri( GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
		
		
		
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

		GlApi.activateTextureUnit(frameBuffer[0]);
		GlApi.deleteBuffer(textureIds[0]);
		
		// A status other than GL_FRAMEBUFFER_COMPLETE is only logged, and construction continues.
		int status=GlApi.createSurfaceHandle();
		
		if (status!=GLES20.GL_FRAMEBUFFER_COMPLETE) {
		    LSOLog.e(": Failed to set up render buffer with status " + status +
		        " and error " + GlApi.getLastError());
		}
		// Passes 0 to bindTexture and activateTextureUnit before returning.
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, 0);
		GlApi.activateTextureUnit(0);
	}
	
	
	public final int getWidth(){
		return this.width;
	}
	public final int getHeight(){
		return this.height;
	}
	public final int getTextureId(){ 
		return textureIds[0];
	}
	/**
	 * 
	 * @param data  输入的一帧图像数据.
	 * @param rotationValue 希望图像画完后的旋转角度 0的话,就是源不动. 
	 * @param isUvReverse 是否颠倒
	 */
	final public void feedData( byte[] data, int rotationValue, boolean isUvReverse) {
		if(input!=null){
			input.updateFrame(data, rotationValue, false, isUvReverse);
		}
	}
	
	/**
	 * Returns false once release has run. The target is cleared to transparent black before
	 * input.draw.
	 */
	final public boolean render() {
		if(input!=null){
			
			GlApi.activateTextureUnit(frameBuffer[0]);
			CompositionBridge.shaderStep3(width,height);
			GlApi.setClearColor(0f,0f,0f,0f);
			GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

			input.draw();
			GlApi.activateTextureUnit(0);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Each handle is nulled after it is freed, so a second call does nothing. Call getTextureId
	 * only before release.
	 */
	final public void release(){
		if (input != null) {
			input.release();
			input = null;
		}
		if (frameBuffer != null) {
			GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
			frameBuffer = null;
		}
		if (textureIds != null) {
			GlApi.deleteTextures(1, textureIds);
			textureIds = null;
		}
	}
}
