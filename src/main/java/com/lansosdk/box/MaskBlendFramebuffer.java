/*
 * Renders an input texture through a LanSongMaskBlendFilter into an offscreen framebuffer and
 * returns that framebuffer's color texture. render builds the framebuffer, texture and
 * renderbuffer on first use and rebuilds them whenever the requested size changes, initialising
 * the filter program on the way, then draws a quad of four vertices. release deletes the program
 * and GL objects and drops the filter. All calls need a GL context current on the calling thread.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongMaskBlendFilter;

import java.nio.FloatBuffer;

public final class MaskBlendFramebuffer {
	/**
	 * Quad corners in clip space as two-component vertices; TEXTURE_COORDS maps each corner to the
	 * matching texture corner.
	 */
	private static final float VERTEX_COORDS[] = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };

	private static final float TEXTURE_COORDS[] = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };

	private static final FloatBuffer VERTEX_BUFFER = GlHelper.createFloatBuffer(VERTEX_COORDS);

	private static final FloatBuffer TEXTURE_BUFFER = GlHelper.createFloatBuffer(TEXTURE_COORDS);

	private int programId = -1;

	private int positionHandle;
	private int texCoordHandle;
	private int[] frameBufferIds;
	private int[] renderBufferIds;
	private int[] textureIds;
	/**
	 * True while the framebuffer objects exist for the current width and height; releaseFbo clears
	 * it.
	 */
	private boolean initialized;
	private int width;
	private int height;
	private FloatBuffer texCoordBuffer;
	private FloatBuffer vertexBuffer;
	private int coordComponents;
	private int strideBytes;
	private int vertexCount;
	private int texStride;

	private LanSongMaskBlendFilter filter = null;

	public MaskBlendFramebuffer() {
		this.texCoordBuffer = TEXTURE_BUFFER;
		this.vertexBuffer = VERTEX_BUFFER;
		this.coordComponents = 2;
		// Bytes per vertex are two floats of four bytes each, so 8, and vertexCount is 8 / 2 = 4.
		this.strideBytes = coordComponents << 2;
		this.vertexCount = VERTEX_COORDS.length / coordComponents;
		this.texStride = 8;
		this.filter = new LanSongMaskBlendFilter();
		initialized = false;
	}

	private void releaseFbo() {
		if (!this.initialized)
			return;

		if (this.frameBufferIds != null) {
			GLES20.glDeleteFramebuffers(1, this.frameBufferIds, 0);
			this.frameBufferIds = null;
		}

		if (this.textureIds != null) {
			GlApi.deleteTextures(1, this.textureIds);
			this.textureIds = null;
		}

		if (this.renderBufferIds != null) {
			GLES20.glDeleteRenderbuffers(1, this.renderBufferIds, 0);
			this.renderBufferIds = null;
		}

		this.initialized = false;
	}

	protected final int render(int texture, int width, int height, Bitmap bitmap) {

		LanSongFilter currentFilter = this.filter;
		// A disabled filter passes the input texture straight through without touching any GL
		// state.
		if ((currentFilter != null) && (currentFilter.disableFilter == true)) {
			return texture;
		}

		// A size change frees the old objects so the block below recreates them at the new size.
		if (this.height != height || this.width != width) {
			this.width = width;
			this.height = height;
			releaseFbo();
		}
		if (!this.initialized) {

			// The filter is destroyed first when canDestroy allows, then initialised with a
			// program from LayerShader.vf1 unless it reports being inited, in which case its own
			// program id is reused.
			if (!this.filter.disableFilter) {
				if (this.filter.canDestroy()) {
					this.filter.onDestroy();
				}

				if (!this.filter.isInited()) {
					programId = LayerShader.vf1();

					this.filter.init(programId);
					this.filter.onOutputSizeChanged(this.width, this.height);
				} else {
					programId = this.filter.getProgramId();
				}
				this.filter.usedRetain();

				positionHandle = GlApi.getAttribLocation(programId, "position");
				texCoordHandle = GlApi.getAttribLocation(programId, "inputTextureCoordinate");
			}

			int fboWidth = this.width;
			int fboHeight = this.height;

			if (this.frameBufferIds != null) {
				GLES20.glDeleteFramebuffers(1, this.frameBufferIds, 0);
				this.frameBufferIds = null;
			}

			if (this.textureIds != null) {
				GlApi.deleteTextures(1, this.textureIds);
				this.textureIds = null;
			}

			if (this.renderBufferIds != null) {
				GLES20.glDeleteRenderbuffers(1, this.renderBufferIds, 0);
				this.renderBufferIds = null;
			}

			this.frameBufferIds = new int[1];
			this.textureIds = new int[1];
			this.renderBufferIds = new int[1];
			GlApi.genFramebuffers(this.frameBufferIds, 0);
			GlApi.genRenderbuffers(this.renderBufferIds);
			GlApi.genTextures(1, this.textureIds, 0);
			GlApi.bindFramebuffer(this.frameBufferIds[0]);
			GlApi.useProgram(GLES20.GL_TEXTURE0);
			GlApi.bindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
			// Allocates empty RGBA storage of fboWidth by fboHeight for the color texture that
			// render returns.
			GlApi.loadTexImage(GLES20.GL_RGBA, fboWidth, fboHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			GlViewport.setupFramebuffer(fboWidth, fboHeight, this.textureIds[0], this.renderBufferIds[0]);
			this.initialized = true;
		}

		// A null bitmap skips setBitmap, so the filter is not handed a new one on this call.
		if (bitmap != null)
			this.filter.setBitmap(bitmap, false);

		GlViewport.bindFramebuffer(this.frameBufferIds[0]);
		GlViewport.setViewport(this.width, this.height);

		FloatBuffer vertexBuffer = VERTEX_BUFFER;
		int vertexCount = this.vertexCount;
		int coordComponents = this.coordComponents;
		int strideBytes = this.strideBytes;
		FloatBuffer texCoordBuffer = this.texCoordBuffer;
		int texStride = this.texStride;

		GlApi.setStateFlag(programId);

		if (this.filter != null)
			this.filter.runPendingOnDrawTasks();

		GlApi.useProgram(GLES20.GL_TEXTURE0);
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, texture);
		GlApi.disableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, coordComponents, GLES20.GL_FLOAT, false, strideBytes, vertexBuffer);
		GlApi.disableVertexAttribArray(texCoordHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, texStride, texCoordBuffer);
		if (this.filter != null) {
			// The output size is pushed to the filter on every draw, before onDrawArraysPre.
			this.filter.onOutputSizeChanged(this.width, this.height);
			this.filter.onDrawArraysPre();
		}

		LayerShader.drawArrays(vertexCount);
		if (this.filter != null) {
			this.filter.onDrawArraysAfter();
		}

		GlApi.disableCapability(positionHandle);
		GlApi.disableCapability(texCoordHandle);

		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, 0);
		GlApi.setStateFlag(0);
		GlViewport.unbindFramebuffer();

		// The returned texture stays owned by this object and lasts until the next size change or
		// release.
		return this.textureIds[0];
	}

	/**
	 * Deletes the program if one is held, frees the framebuffer objects, destroys the filter when
	 * canDestroy allows and then drops the reference.
	 */
	protected final void release() {
		if (programId != -1) {
			GLES20.glDeleteProgram(programId);
			programId = -1;
		}
		releaseFbo();
		if (this.filter != null && this.filter.canDestroy()) {
			this.filter.onDestroy();
		}
		this.filter = null;
	}
}
