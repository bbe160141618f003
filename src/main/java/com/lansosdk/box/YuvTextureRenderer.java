/*
 * Draws one YUV frame with OpenGL ES 2.0, using a full-plane Y texture and a half-size texture of
 * interleaved chroma pairs. The constructor picks texture coordinates from the video rotation and
 * the flip flag and puts them, together with a fixed quad, into direct float buffers. The first
 * uploadYPlane call creates both textures and the shader program, so the order per frame is
 * uploadYPlane, then uploadUvPlane, then draw. draw returns without drawing until that setup has
 * run. Every call must happen on the thread that owns the GL context.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 将yuv渲染到opengl上,<br/>
 * 目前支持byteBuffer方式渲染.<br/>
 * 
 */
public final class YuvTextureRenderer {

	private Context context;
	private int frameWidth;
	private int frameHeight;
	
	private FloatBuffer vertexBuffer;
	
	/**
	 * Four corners in triangle-strip order: top-left, bottom-left, top-right, bottom-right. Each
	 * texture-coordinate table gives one (s, t) pair per corner in the same order.
	 */
	private float[] vertexCoords = {
			-1.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
            1.0f, -1.0f, 0.0f 
	};
	
	private static float[] texCoordsRotated270 =  new float[]{
			0.0f,1.0f,
			1.0f,1.0f,
			0.0f,0.0f,
			1.0f,0.0f
	};
	
	private static  float[] texCoordsDefault =new float[]{
			1.0f,1.0f,
			1.0f,0.0f,
			0.0f,1.0f,
			0.0f,0.0f
	};
	private static float[] texCoordsRotated90= new float[]{
			1.0f,0.0f,
			0.0f,0.0f,
			1.0f,1.0f,
			0.0f,1.0f
	};
	
	
	/**
	 * Chosen in the constructor and copied into textureBuffer; changing it later has no effect on
	 * drawing.
	 */
	private float[] textureCoords;

	private FloatBuffer textureBuffer;
	private boolean isInitialized = false;
	private int programId;
	private int yTextureId;
	private int uvTextureId;
	private int positionAttribLocation;
	private int texCoordAttribLocation;
	private int yTextureUniform;
	private int uvTextureUniform;

	/**
	 * 根据函数参数生成对于的渲染容器.
	 * @param c              外部的context对象.
	 * @param sourceWidth    视频的显示宽度.
	 * @param sourceHeight   视频的显示高度.
	 * @param videoRotate    视频的旋转角度
	 * @param flip           是否翻转
	 */
	public YuvTextureRenderer(Context c, int sourceWidth, int sourceHeight,int videoRotate,boolean flip) {
		this.context = c;
		this.frameWidth = sourceWidth;
		this.frameHeight = sourceHeight;

		// For 270 the table is used as it is, and flip is ignored. For 90, t is flipped in both
		// branches, giving {1,1, 0,1, 1,0, 0,0}. For any other angle, flip keeps the default
		// table, and no flip mirrors s, giving {0,1, 0,0, 1,1, 1,0}.
		if(videoRotate ==270){
			this.textureCoords = texCoordsRotated270;
		}
		else if(videoRotate==90){
			this.textureCoords = texCoordsRotated90;
			if(flip){
				this.textureCoords= flipCoords(textureCoords, false, true);
			}else{
				this.textureCoords= flipCoords(textureCoords, false, true);
			}
		}else{
			this.textureCoords= texCoordsDefault;
			if(flip){
				this.textureCoords= flipCoords(textureCoords, false, false);
			}else{
				this.textureCoords= flipCoords(textureCoords, true, false);
			}
		}
		
		// A float takes 4 bytes, so the shift multiplies by 4: 12 vertex floats need 48 bytes and
		// 8 texture floats need 32.
		vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length << 2)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) vertexBuffer.put(vertexCoords)).position(0);
		
		textureBuffer = ByteBuffer.allocateDirect(textureCoords.length << 2)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) textureBuffer.put(textureCoords)).position(0);
	}
	
	private static float flipCoord(float coord) {
	     // Assumes every coordinate is 0 or 1: 0 becomes 1, and any other value becomes 0.
	     return coord == 0.0f? 1.0f:0.0f;
	}
	 /**
	  * Horizontal flipping changes the even slots (s) and vertical flipping the odd slots (t).
	  * When neither is requested, the same array is returned rather than a copy.
	  */
	 private static float[] flipCoords(final float[] coords, boolean flipHorizontal, boolean flipVertical) {
	        final float[] flippedCoords;

	        if (flipHorizontal) {
	            flippedCoords = new float[] {
	                    flipCoord(coords[0]), coords[1],
	                    flipCoord(coords[2]), coords[3],
	                    flipCoord(coords[4]), coords[5],
	                    flipCoord(coords[6]), coords[7]
	            };
	        } else {
	            flippedCoords = coords;
	        }


	        if (flipVertical) {
	            return new float[] {
	                    flippedCoords[0], flipCoord(flippedCoords[1]),
	                    flippedCoords[2], flipCoord(flippedCoords[3]),
	                    flippedCoords[4], flipCoord(flippedCoords[5]),
	                    flippedCoords[6], flipCoord(flippedCoords[7])
	            };
	        } else {
	            return flippedCoords;
	        }
	    }

	protected final void draw() {
		if (!isInitialized) {
			return;
		}
		
		GlApi.setStateFlag(programId);
		
		GlApi.useProgram(GLES20.GL_TEXTURE2);
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D,yTextureId);
		// The sampler uniforms get 2 and 3, the same indices as the GL_TEXTURE2 and GL_TEXTURE3
		// constants passed just before, which keeps Y and UV on separate units.
		GlApi.setUniform1i(yTextureUniform, 2);
		
		GlApi.useProgram(GLES20.GL_TEXTURE3);
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D,uvTextureId);
		GlApi.setUniform1i(uvTextureUniform, 3);
	     
	    GlApi.disableVertexAttribArray(positionAttribLocation);
	    GLES20.glVertexAttribPointer(positionAttribLocation,3, GLES20.GL_FLOAT,false,0,vertexBuffer);

	    GlApi.disableVertexAttribArray(texCoordAttribLocation);
	    GLES20.glVertexAttribPointer(texCoordAttribLocation,2, GLES20.GL_FLOAT,false,0,textureBuffer);
	      
	    LayerShader.b(4);
        GlApi.disableCapability(positionAttribLocation);
        GlApi.disableCapability(texCoordAttribLocation);
        
        // Unbinding the texture and passing 0 leaves this renderer's bindings and program out of
        // later GL work.
        GlApi.bindTexture(GLES20.GL_TEXTURE_2D,0);

        GlApi.setStateFlag(0);
	}
	
	public final void uploadYPlane(byte[] data) {	
		if (!isInitialized) {
			// Both textures get linear filtering and clamp-to-edge wrapping. ES 2.0 requires
			// clamp-to-edge for textures whose sides are not powers of two, such as 640x480.
			int[] textureArray=new int[2];
			
			GlApi.genTextures(2,textureArray,0);
			GlApi.bindTexture(GLES20.GL_TEXTURE_2D,textureArray[0]);
			
		    GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            
            yTextureId = textureArray[0];
            uvTextureId = textureArray[1];
            
            GlApi.bindTexture(GLES20.GL_TEXTURE_2D,uvTextureId);
            GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            
            String vShaderStr =
                    "attribute vec4 position;\n"+
                    "attribute vec4 inputTextureCoordinate;\n"+
                    "varying vec2 textureCoordinate;\n"+
                    "void main() {\n"+
                    "    gl_Position = position;\n"+
                    "    textureCoordinate = (inputTextureCoordinate).xy;\n"+
                    "}\n";
         

            String fShaderStr =
                    " precision mediump float;\n"+
                    " varying vec2 textureCoordinate;\n"+
                    " uniform sampler2D inputImageTexture;\n"+
                    " uniform sampler2D uvTexture;\n"+
                    "void main() {\n"+
                    "\tvec4 y = vec4((texture2D(inputImageTexture, textureCoordinate).r - 16./255.) * 1.164);\n"+ 
                    "\tvec4 u = vec4(texture2D(uvTexture, textureCoordinate).a - 128./255.);\n"+
                    "\tvec4 v = vec4(texture2D(uvTexture, textureCoordinate).r - 128./255.);\n"+
                    "\ty += v * vec4(1.596, -0.813, 0, 0);\n"+
                    "\ty += u * vec4(0, -0.392, 2.017, 0);\n"+
                    "\ty.a = 1.0;\n"+
                    "\tgl_FragColor = y;\n"+
                    "}\n";

           int programHandle = GlHelper.createProgram(vShaderStr, fShaderStr);
           
           positionAttribLocation = GlApi.getAttribLocation(programHandle,"position");
           texCoordAttribLocation = GlApi.getAttribLocation(programHandle,"inputTextureCoordinate");
           yTextureUniform = GLES20.glGetUniformLocation(programHandle,"inputImageTexture");
           uvTextureUniform = GLES20.glGetUniformLocation(programHandle,"uvTexture");
           
           programId = programHandle;
           isInitialized = true;
		}

		GlApi.bindTexture(GLES20.GL_TEXTURE_2D,yTextureId);
		
		// Expects frameWidth * frameHeight bytes, one per pixel; 640x480 needs 307200 bytes.
		GlApi.loadTexImage(GLES20.GL_LUMINANCE, frameWidth, frameHeight, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
	}

	public final void uploadUvPlane(byte[] array) {
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D,uvTextureId);
		
		// Uses two bytes per texel at half width and half height. For 640x480 that is 320x240
		// texels, or 153600 bytes. uvTextureId is only valid after uploadYPlane has run at least
		// once.
		GlApi.loadTexImage(GLES20.GL_LUMINANCE_ALPHA, frameWidth / 2,  frameHeight / 2, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(array));
	}	
}
