/*
 * Owns an offscreen framebuffer with an RGBA texture of textureWidth by textureHeight, plus a
 * YuvFrameRenderer that draws YUV frames at frameWidth by frameHeight into it. feedFrame hands a
 * frame to the renderer, draw renders it with the framebuffer as target, and getTextureId exposes
 * the texture for later drawing; these GL calls need the GL context current on the calling thread.
 * release frees the renderer, framebuffer and texture.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

public final class RenderFramebuffer {

	private YuvFrameRenderer renderer = null;
	
	private int[] fboIds;
	private int[] textureIds;
	
	//textureWidth, textureHeight : FBO的纹理宽高.
	public RenderFramebuffer(int textureWidth, int textureHeight,int frameWidth, int frameHeight,boolean yuvxyuvFlag) {
		
		
		// The renderer gets the frame size, which may differ from the texture size.
		renderer=new YuvFrameRenderer(frameWidth,frameHeight,yuvxyuvFlag);
		
		if(fboIds!=null){
			GLES20.glDeleteFramebuffers(1, fboIds, 0);
			fboIds=null;
		}
	   if(textureIds!=null){ 
		   GlApi.deleteTextures(1, textureIds);
		   textureIds=null;
	   }
		
		this.fboIds=new int[1];
		this.textureIds=new int[1];
		//生成新的
		GlApi.genFramebuffers(fboIds, 0);
		GlApi.genTextures(1, this.textureIds, 0);
		
			
		// Allocated with null data, so the texture holds no defined image until draw renders into
		// it; clamp and linear filtering let it be sampled at other sizes.
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
		// 使用空数据生成纹理缓冲
		GlApi.loadTexImage(GLES20.GL_RGBA, textureWidth, textureHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);// 线性放大.
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);// 线性缩小.
		
		
		
		GlApi.activateTextureUnit(fboIds[0]); //bind的fbo和纹理, 认为是绘图的目标, 改变它们, 就把改变OpenGL ES的绘图目标.
		// 将生成的纹理缓冲区绑定给FBO  
		GlApi.deleteBuffer(textureIds[0]);
		 //FBO，完整性检测
		int status = GlApi.createSurfaceHandle();
		// An incomplete framebuffer is only logged; construction continues.
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			LSOLog.e( ": Failed to set up render buffer with status " + status + " and error " + GlApi.getLastError());
		}
		// Unbinds so later GL code starts from the default texture and target.
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, 0);
	    GlApi.activateTextureUnit(0);
	}
	/*
	 * 接收YUV帧
	 */
	public final void feedFrame(byte[] yuvData, boolean widthIsEven, boolean heightIsEven){
		if(null !=renderer){
			renderer.updateFrame(yuvData, 0,widthIsEven, heightIsEven);
		}
	}
	
   /*
    * 把yuv 帧画到纹理上.
    * 
    */
   public final boolean draw(){
	   // Returns false only after release has cleared the renderer.
	   if(null !=renderer){
			GlApi.activateTextureUnit(fboIds[0]);
			GlApi.setClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		    GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			renderer.draw();
			GlApi.activateTextureUnit(0);
			return true;
	   }
	   return false;
   }
   public final int getTextureId(){
	   return textureIds[0];
   }
   
   public final void release(){
	   if(renderer!=null){
		   renderer.release();
		   renderer=null;
	   }
	   // Deleting and nulling each id array lets release run more than once without freeing ids
	   // twice.
	   if(fboIds!=null){
			GLES20.glDeleteFramebuffers(1, fboIds, 0);
			fboIds=null;
		}
	   if(textureIds!=null){ ///如果纹理存在,则删除之. 避免多次调用
		   GlApi.deleteTextures(1, textureIds);
		   textureIds=null;
	   }
   }
}
