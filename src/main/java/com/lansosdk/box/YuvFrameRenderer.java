/*
 * Renders video frames made of a full-size Y plane followed by an interleaved two-byte chroma
 * plane at half width and half height. The constructor allocates the vertex and texture-coordinate
 * buffers, two textures, and a YUV program whose range depends on fullRange. updateFrame validates
 * the data and uploads both planes, rebuilding texture coordinates when rotation or flip changes.
 * draw renders the full-viewport quad only after a frame has been accepted. All of these GL calls
 * need the GL context current on the calling thread.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 此类用OpenGL根据YUV数据渲染视频帧.
 */
public final class YuvFrameRenderer {
	/**
	 * Each table holds four (s, t) pairs, one per vertex of vertexCoords. In rotate0, the bottom
	 * vertices get t = 1, so the frame's first byte row appears at the top.
	 */
	private static float rotate0Coords[] = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f,
			1.0f, 0.0f };
	private static float rotate90Coords[] = { 1.0f, 1.0f, 1.0f, 0.0f, 0.0f,
			1.0f, 0.0f, 0.0f };
	private static float rotate180Coords[] = { 1.0f, 0.0f, 0.0f, 0.0f, 1.0f,
			1.0f, 0.0f, 1.0f };
	private static float rotate270Coords[] = { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f,
			0.0f, 1.0f, 1.0f };
	private byte yPlane[];
	private byte uvPlane[];
	private int width;
	private int height;
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;
	private float texCoords[] = rotate0Coords;
	/**
	 * Gives the clip-space corners in the order bottom-left, bottom-right, top-left, top-right.
	 */
	private float vertexCoords[] = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f,
			1.0f, 1.0f };
	private int rotation;
	private boolean flipH;
	private boolean flipV;
	private int yTexture;
	private int uvTexture;
	private boolean mirrored = false;

	private boolean fullRange;
	private int programHandle;
	private int positionHandle;
	private int texCoordHandle;
	private int yTextureHandle;
	private int uvTextureHandle;
	private boolean frameReady = false;

	/**
	 * 
	 * @param frameWidth
	 *            原始视频的宽度
	 * @param frameHeight
	 *            原始视频的高度
	 */
	public YuvFrameRenderer(int frameWidth, int frameHeight, boolean useFull) {
		this.width = frameWidth;
		this.height = frameHeight;
		this.rotation = 0;
		this.flipH = false;
		this.flipV = false;
		this.fullRange = useFull;

		vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(vertexCoords).position(0);

		texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		// Must follow the allocation of texCoordBuffer, because updateCoords writes into it.
		updateCoords();

		int[] textureIDs = new int[2];// y,uv这2个纹理ID.

		GlApi.genTextures(2, textureIDs, 0);

		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
		// OpenGL ES 2.0 allows non-power-of-two textures only with clamp-to-edge wrapping and no
		// mipmaps, which the linear filters and clamp settings here satisfy.
		GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
				GLES20.GL_CLAMP_TO_EDGE);
		GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
				GLES20.GL_CLAMP_TO_EDGE);
		this.yTexture = textureIDs[0];

		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, textureIDs[1]);
		GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
				GLES20.GL_CLAMP_TO_EDGE);
		GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
				GLES20.GL_CLAMP_TO_EDGE);
		this.uvTexture = textureIDs[1];

		// fullRange chooses which YUV program variant LayerShader builds.
		int mProgramHandle = LayerShader.createYuvProgram(fullRange);

		positionHandle = GlApi.getAttribLocation(mProgramHandle, "position");
		texCoordHandle = GlApi.getAttribLocation(mProgramHandle,
				"inputTextureCoordinate");
		yTextureHandle = GLES20.glGetUniformLocation(mProgramHandle,"inputImageTexture");
		uvTextureHandle = GLES20.glGetUniformLocation(mProgramHandle,"uvTexture");
		this.programHandle = mProgramHandle;
	}

	/**
	 * 释放y,uv纹理和shader程序, 需在GL线程调用.
	 */
	public final void release() {
		GLES20.glDeleteTextures(2, new int[] { yTexture, uvTexture }, 0);
		GLES20.glDeleteProgram(programHandle);
		yTexture = 0;
		uvTexture = 0;
		programHandle = 0;
		frameReady = false;
	}

	/**
	 * 值为0时返回1.0f,否则返回0.
	 */
	private static float flipValue(float v) {
		// Maps 0 to 1 and any other value to 0, which mirrors coordinates that are only ever 0 or
		// 1.
		if (v == 0f) {
			return 1.0f;
		} else {
			return 0.0f;
		}
	}

	private static float[] flipCoords(float coords[], boolean flipH,
			boolean flipV) {
		// A horizontal flip changes the s values at even indices, and a vertical flip changes the
		// t values at odd indices. For example, rotate0 with flipH becomes {1,1,0,1,1,0,0,0}. A
		// new array is built each time, so the static tables stay unchanged.
		if (flipH) {
			coords = new float[] { flipValue(coords[0]), coords[1],
					flipValue(coords[2]), coords[3], flipValue(coords[4]),
					coords[5], flipValue(coords[6]), coords[7] };
		}
		if (flipV) {
			coords = new float[] { coords[0], flipValue(coords[1]), coords[2],
					flipValue(coords[3]), coords[4], flipValue(coords[5]),
					coords[6], flipValue(coords[7]) };
		}
		return coords;
	}

	private void updateCoords() {
		// Any other rotation, such as -90 or 360, falls back to the unrotated table.
		if (rotation == 90) {
			texCoords = rotate90Coords;
		} else if (rotation == 270) {
			texCoords = rotate270Coords;
		} else if (rotation == 180) {
			texCoords = rotate180Coords;
		} else {
			texCoords = rotate0Coords;
		}
		texCoords = flipCoords(texCoords, flipH, flipV);
		// Rewrites all eight floats and rewinds to position 0 so GL reads from the start.
		texCoordBuffer.clear();
		texCoordBuffer.put(texCoords).position(0);
	}

	public final void draw() {
		// Draws nothing before the first accepted frame or after release.
		if (!frameReady)
			return;

		GlApi.useProgram(programHandle);
		// Y goes to texture unit 2 and UV to unit 3, and each sampler uniform is given the
		// matching unit index.
		GlApi.glActiveTexture(GLES20.GL_TEXTURE2);
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, yTexture);
		GlApi.setUniform1i(yTextureHandle, 2);
		GlApi.glActiveTexture(GLES20.GL_TEXTURE3);
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, uvTexture);
		GlApi.setUniform1i(uvTextureHandle, 3);
		GlApi.enableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false,
				0, vertexBuffer);
		GlApi.enableVertexAttribArray(texCoordHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false,
				0, texCoordBuffer);
		LayerShader.drawArrays(4);
		GlApi.disableVertexAttribArray(positionHandle);
		GlApi.disableVertexAttribArray(texCoordHandle);
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, 0);
		GlApi.useProgram(0);
	}

	/**
	 * 更新视频帧的YUV数据
	 */
	public final void updateFrame(byte[] YUV, int _rotation, boolean _flipH,
			boolean _flipV) {
		// Requires at least w × h × 3 / 2 bytes; for example, 1280x720 needs 1,382,400. Null or
		// short input is dropped without touching frameReady.
		if (YUV == null || YUV.length < this.width * this.height * 3 / 2) {
			return;
		}

		// Texture coordinates are rebuilt only when the rotation or a flip flag has changed.
		if (this.rotation != _rotation || _flipH != this.flipH
				|| _flipV != this.flipV) {
			this.rotation = _rotation;
			this.flipH = _flipH;
			this.flipV = _flipV;
			updateCoords();
		}
		frameReady = true;

		int y_size = this.width * this.height;

		// Both plane arrays are allocated once, sized from the constructor dimensions, and reused
		// for every frame.
		if (yPlane == null || uvPlane == null) {
			yPlane = new byte[y_size];
			uvPlane = new byte[y_size / 2];
		}

		System.arraycopy(YUV, 0, yPlane, 0, yPlane.length);
		// Chroma starts right after the luma bytes. Its w × h / 2 bytes fill a (w/2) × (h/2)
		// two-channel texture, for example 640x360 texels for a 1280x720 frame.
		System.arraycopy(YUV, y_size, uvPlane, 0, uvPlane.length);

		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, yTexture);
		// Each upload targets the texture bound just before it, so every bind must precede its
		// loadTexImage.
		GlApi.loadTexImage(GLES20.GL_LUMINANCE, width, height,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,ByteBuffer.wrap(yPlane));
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, uvTexture);
		GlApi.loadTexImage(GLES20.GL_LUMINANCE_ALPHA, width / 2, height / 2,
				GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE,ByteBuffer.wrap(uvPlane));

	}


}
