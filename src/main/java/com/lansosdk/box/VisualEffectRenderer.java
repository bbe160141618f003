/*
 * Draws a textured quad with one LayerShader program, feeding it colour multipliers and a set of
 * circle, rectangle, blur and edge uniforms held as fields. Setters may run on any thread and
 * change the fields under this object's monitor. On each call, draw uploads the colour and mask
 * values, but uploads the blur and edge values only when dirty is set. A uniform that cannot be
 * found keeps the handle -1, and its upload is skipped. release frees the program and marks the
 * handle -1.
 */
package com.lansosdk.box;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public final class VisualEffectRenderer {

	private final String header = "precision mediump float;\n" + "uniform sampler2D inputImageTexture;\n";

	
	private int programHandle;
    private int positionHandle;
    private int texCoordHandle;
    private int projMatrixHandle;
    private int texMatrixHandle;
    private int texMatrix2Handle;
    
	/**
	 * A handle of -1 means the program has no such uniform. Each colour value starts at 1.0 and is
	 * uploaded on every draw.
	 */
	private int alphaHandle = -1;
	private float alpha = 1.0f;

	private int redHandle = -1;
	private float red = 1.0f;

	private int greenHandle = -1;
	private float green = 1.0f;

	private int blueHandle = -1;
	private float blue = 1.0f;
	
	
	/**
	 * Roles as used in draw: param1 and param2 take the circle centre and radius, param3 the
	 * aspect ratio, and param4 to param7 the rectangle's left, right, top and bottom. param8 and
	 * param9 hold the rectangle and circle on-flags. param10 to param16 take blur radius, scaled
	 * radius, softness, offsetX, offsetY, scaleX and scaleY.
	 */
	private int param1Handle = -1; 
	private int param2Handle = -1;
	private int param3Handle = -1;
	private int param4Handle = -1;
	private int param5Handle = -1;
	private int param6Handle = -1;
	private int param7Handle = -1;
	private int param8Handle = -1; 
	private int param9Handle = -1;
	private int param10Handle = -1;
	private int param11Handle = -1;
	private int param12Handle = -1;
	private int param13Handle = -1;
	private int param14Handle = -1;
	private int param15Handle = -1;
	private int param16Handle = -1;
	

	/**
	 * These defaults are used until a setter runs. Once the input size is known, scaledBlurRadius
	 * becomes blurRadius × width / height; for example, 0.02 at 1280x720 gives about 0.0356.
	 */
	private float blurRadius = 0.02f;
	private float scaledBlurRadius = 0.01f;
	private float blurSoftness = 0.01f;
	private float offsetX = 1.0f;
	private float offsetY = 0.0f;
	private float scaleX = 0.0f;
	private float scaleY = 1.0f;

	// 模糊/边缘参数有变化, 在下次绘制时上传.
	private boolean dirty = false;
	private boolean borderSet = false;
	private PointF circleCenter = new PointF(0.5f, 0.5f);
	private float circleRadius = 0.2f;
	private float aspectRatio = 1.0f;
	private float rectLeft = 0.25f;
	private float rectRight = 0.75f;
	private float rectTop = 0.25f;
	private float rectBottom = 0.75f;
	/**
	 * These are float flags of 1.0 or 0.0. setRect and setCircle each set their own flag and clear
	 * the other, so at most one mask is on at a time.
	 */
	private float rectEnabled = 0.0f;
	private float circleEnabled = 0.0f;

	private int state;
	private int inputWidth;
	private int inputHeight;

	
	public VisualEffectRenderer( ) {

		// A result of 0 means the program could not be built. The constructor then returns early,
		// so the colour and param handles stay -1 and their setters and uploads stay inactive.
		this.programHandle =LayerShader.createProgram(0);
		            
		if (programHandle == 0) {
			LSOLog.e("Unable to create program");
			return;
		}

		 
	    positionHandle=LayerShader.getPostion(programHandle);
	    texCoordHandle=LayerShader.getTexCoord(programHandle);
	    projMatrixHandle=LayerShader.getPMatrix(programHandle);
	    texMatrixHandle=LayerShader.getTMatrix(programHandle);
	    texMatrix2Handle=GLES20.glGetUniformLocation(this.programHandle,"uTexMatrix2");
		
	 	alphaHandle=LayerShader.getAlphaHandler(programHandle);
	 	// Any negative location is normalised to -1, so every later check is a single != -1 test.
	 	if (alphaHandle < 0) {
	 		alphaHandle= -1;
		  }
	 	
	 	redHandle=LayerShader.getRedHandler(programHandle);
        if(redHandle < 0) {
        	redHandle = -1;
        }
        
        greenHandle=LayerShader.getGreenHandler(programHandle);
        if(greenHandle < 0){ greenHandle = -1;}
        blueHandle=LayerShader.getBlueHandler(programHandle);
        if(blueHandle < 0){  blueHandle = -1;  }
			
		
		 param1Handle=LayerShader.cen1( programHandle);
		 param2Handle=LayerShader.cen2( programHandle);
		 param3Handle=LayerShader.cen3( programHandle);
		 param4Handle=LayerShader.cen4( programHandle);
		 param5Handle=LayerShader.cen5( programHandle);
		 param6Handle=LayerShader.cen6( programHandle);
		 param7Handle=LayerShader.cen7( programHandle);
		 param8Handle=LayerShader.cen8( programHandle); 
		 param9Handle=LayerShader.cen9( programHandle);
		 param10Handle=LayerShader.cen10( programHandle);
		 param11Handle=LayerShader.cen11( programHandle);
		 param12Handle=LayerShader.cen12( programHandle);
		 param13Handle= LayerShader.cen13(programHandle);
		 param14Handle=LayerShader.cen14(programHandle);
		 param15Handle=LayerShader.cen15( programHandle);
		 param16Handle=LayerShader.cen16( programHandle);
	}

	public final void release() {
		// After the first call programHandle is -1, so a second release does not free the program
		// again.
		if (programHandle != -1) {
			LayerShader.releaseProgramHandler(programHandle);
		}
		
		programHandle = -1;
	}

	// 设置透明度, 同时把红绿蓝设为同样的值.
	public final void setOpacity(float value) {
		// Also writes red, green and blue, so setOpacity(0.5) leads the next draw to upload 0.5 to
		// all four colour uniforms. Nothing changes when the alpha uniform is missing, even if the
		// colour uniforms exist.
		if (alphaHandle != -1) {
			synchronized (this) {
				alpha = value;
				red=value;green=value;blue=value;
			}
		}
	}

	protected final void setRect(float left, float right, float top, float bottom) {
		// Rejects an inverted rectangle (right < left or bottom < top) or missing edge uniforms,
		// and turns both masks off. Equal edges are accepted.
		if (param4Handle == -1 || param7Handle == -1 || right < left || bottom < top) {
			rectEnabled = 0.0f;
			circleEnabled = 0.0f;
			LSOLog.e("set rect image error!");
			return;
		}
		synchronized (this) {
			rectLeft = left;
			rectRight = right;
			rectTop = top;
			rectBottom = bottom;
			rectEnabled = 1.0f;
			circleEnabled = 0.0f;
		}
	}

	protected final void setBlurParams(float radius, float x, float y, float scaleX, float scaleY) {
		synchronized (this) {
			blurRadius = radius;
			// The scaled radius is recomputed only when the input size is already known; otherwise
			// setInputSize derives it later from the stored blurRadius.
			if (inputWidth > 0 && inputHeight > 0)
				scaledBlurRadius = blurRadius * ((float) inputWidth / (float) inputHeight);
			offsetX = x;
			offsetY = y;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			// dirty queues the upload for the next draw, and borderSet lets a later setInputSize
			// queue it again.
			dirty = true;
			borderSet = true;
		}
	}

	protected final void setCircle(float radius, PointF center) {
		// Requires a non-null centre with strictly positive x and y, a non-negative radius and a
		// circle uniform; otherwise the state stays as it was. The centre is copied into a new
		// PointF, so later edits to the caller's object have no effect.
		if (param1Handle == -1 || radius < 0 || center == null || center.x <= 0 || center.y <= 0) {
			LSOLog.e("set circle image error!");
			return;
		}
		synchronized (this) {
			circleCenter = new PointF(center.x, center.y);
			circleRadius = radius;
			circleEnabled = 1.0f;
			rectEnabled = 0.0f;
		}
	}

	/**
	 * Shares the offset and scale fields with setBlurParams, so whichever of the two runs last
	 * decides them.
	 */
	protected final void setEdgeParams(float softness, float x, float y, float scaleX, float scaleY) {
		synchronized (this) {
			blurSoftness = softness;
			offsetX = x;
			offsetY = y;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			dirty = true;
			borderSet = true;
		}
	}



	protected final void setInputSize(int width, int height) {
		inputWidth = width;
		inputHeight = height;
		if (inputHeight > 0 && inputWidth > 0) {
			state = 0;
			// For example, a 1280x720 input gives an aspectRatio of 0.5625 and a scaledBlurRadius
			// of 0.02 × 1.778.
			aspectRatio = (float) inputHeight / (float) inputWidth;
			scaledBlurRadius = blurRadius * ((float) inputWidth / (float) inputHeight);
			// Re-uploaded only once border values were set; until then the uniforms stay unset.
			dirty = borderSet;
		}
	}
	

	public final void draw( float[] projMatrix, FloatBuffer vtxBuffer, int vtxCount, int vSize, int vtxStride, float[] texMatrix, FloatBuffer texBuffer, int texId, int tcStride) {

		GlApi.useProgram(programHandle);
        if (alphaHandle != -1) {
			synchronized (this) {
				GlApi.setUniform1f(alphaHandle, alpha);
			}
		}
        
        if (redHandle != -1) {
			synchronized (this) {
				GlApi.setUniform1f(redHandle, red);
			}
		}
        if (greenHandle != -1) {
			synchronized (this) {
				GlApi.setUniform1f(greenHandle, green);
			}
		}
        if (blueHandle != -1) {
			synchronized (this) {
				GlApi.setUniform1f(blueHandle, blue);
			}
		}
        
        // Only param1 and param2 are checked, and then all nine mask values are written on every
        // draw.
        if (param1Handle != -1 && param2Handle != -1) {
			synchronized (this) {
				float[] arr = new float[] { circleCenter.x, circleCenter.y };
				GlApi.setUniform2fv(param1Handle, arr);
				GlApi.setUniform1f(param2Handle, circleRadius);
				GlApi.setUniform1f(param3Handle, aspectRatio);
				GlApi.setUniform1f(param4Handle, rectLeft);
				GlApi.setUniform1f(param5Handle, rectRight);
				GlApi.setUniform1f(param6Handle, rectTop);
				GlApi.setUniform1f(param7Handle, rectBottom);
				GlApi.setUniform1f(param8Handle, rectEnabled);
				GlApi.setUniform1f(param9Handle, circleEnabled);
			}
		}
        
		// Uniform values persist in the program object between draws, so the blur and edge values
		// are sent only when they have changed. dirty is cleared even when param12 or param13 is
		// missing, so an upload that could not happen is not retried.
		synchronized (this) {
			if (dirty) {
				if (param12Handle != -1 && param13Handle != -1) {
					GlApi.setUniform1f(param12Handle, blurSoftness);
					GlApi.setUniform1f(param10Handle, blurRadius);
					GlApi.setUniform1f(param11Handle, scaledBlurRadius);
					GlApi.setUniform1f(param13Handle, offsetX);
					GlApi.setUniform1f(param14Handle, offsetY);
					GlApi.setUniform1f(param15Handle, scaleX);
					GlApi.setUniform1f(param16Handle, scaleY);
				}
				dirty = false;
			}
		}

		// No sampler uniform is set here, so the shader's sampler is expected to read texture unit
		// 0.
		GlApi.glActiveTexture(GLES20.GL_TEXTURE0);
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, texId);
		GlApi.setUniformMatrix4(projMatrixHandle, projMatrix);
		GlApi.setUniformMatrix4(texMatrixHandle, texMatrix);
		GlApi.enableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, vSize,GLES20.GL_FLOAT, false, vtxStride, vtxBuffer);
		GlApi.enableVertexAttribArray(texCoordHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, 2,GLES20.GL_FLOAT, false, tcStride, texBuffer);   
	        
		LayerShader.drawArrays(vtxCount); 

		// Disables the attribute arrays and unbinds the texture and program, so later GL code does
		// not inherit this draw's state.
		GlApi.disableVertexAttribArray(positionHandle);
		GlApi.disableVertexAttribArray(texCoordHandle); 
        GlApi.bindTexture(GLES20.GL_TEXTURE_2D, 0);
	    GlApi.useProgram(0);
	}

	public final void setRed(float value) {
		// Like setGreen and setBlue, this ignores the value when the uniform does not exist.
		if (redHandle != -1) {
			synchronized (this) {
				red = value;
			}
		}
	}

	public final void setGreen(float value) {
		if (greenHandle != -1) {
			synchronized (this) {
				green = value;
			}
		}
	}

	public final void setBlue(float value) {
		if (blueHandle != -1) {
			synchronized (this) {
				blue = value;
			}
		}
	}

}
