/*
 * Renders an input texture through a LanSongFilter into an offscreen framebuffer of width x height
 * backed by its own texture, which getTextureId exposes. initProgram chooses or builds the GL
 * program for the filter, reusing the current one when the filter class is unchanged, and looks up
 * the attribute and colour-percent uniform locations. drawFrame then binds the framebuffer,
 * uploads the uniforms, supplies the shared full-screen quad and draws. Calls must run on a thread
 * with a current GL context, and initProgram must come before drawFrame so the handles are valid.
 * release deletes the GL objects and the filter's program.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import com.lansosdk.LanSongFilter.LSOXMaskBlendFilter;
import com.lansosdk.LanSongFilter.LanSongBeautyFilter;
import com.lansosdk.LanSongFilter.LanSongBeautyWhiteFilter;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongMaskBlendFilter;
import com.lansosdk.LanSongFilter.LanSongTransformFilter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class FilterRenderer {
	/**
	 * Uploaded to uniform alphaPercent only when the program declares it. No method of this class
	 * changes it from 1.0, and the same holds for the red, green and blue percents.
	 */
	private float alphaPercent;
	private int alphaLocation;
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private int positionHandle;
	private int texCoordHandle;
	private int coordsPerVertex;
	private int vertexStride;
	private int textureStride;
	private int vertexCount;
	private int programId;
	/**
	 * Each of these arrays holds a single GL name and becomes null after release.
	 */
	private int[] framebuffers;
	private int[] textures;
	private int[] renderbuffers;
	private int width;
	private int height;
	/**
	 * Output size is used only to restore the viewport at the end of drawFrame when it differs
	 * from width x height.
	 */
	private int outputWidth;
	private int outputHeight;
	/**
	 * These static quad buffers are shared by every instance, so drawFrame must never write into
	 * them.
	 */
	private static final float[] QUAD_VERTICES;
	private static final float[] TEXTURE_COORDS;
	private static final FloatBuffer QUAD_VERTEX_BUFFER;
	private static final FloatBuffer TEXTURE_COORD_BUFFER;
	private LanSongFilter filter;
	/**
	 * Header prepended to fragment shader sources, declaring the precision and inputImageTexture
	 * so filters can omit them.
	 */
	private final String fragmentHeader;
	private float redPercent;
	private int redLocation;
	private float greenPercent;
	private int greenLocation;
	private float bluePercent;
	private int blueLocation;

	static {
		// Clip-space corners in the order bottom-left, bottom-right, top-left, top-right, two
		// floats each.
		QUAD_VERTICES = new float[] { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
		// Texture coordinates cover 0..1 with each one paired to the quad corner at the same
		// index.
		TEXTURE_COORDS = new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };
		QUAD_VERTEX_BUFFER = GlHelper.createFloatBuffer(QUAD_VERTICES);
		TEXTURE_COORD_BUFFER = GlHelper.createFloatBuffer(TEXTURE_COORDS);
	}

	/**
	 * Allocates one framebuffer, one renderbuffer and one RGBA texture of width x height.
	 * outputWidth and outputHeight affect only the viewport reset after drawing.
	 */
	public FilterRenderer(int width, int height, int outputWidth, int outputHeight) {
		this.fragmentHeader = "precision mediump float;\nuniform sampler2D inputImageTexture;\n";
		this.programId = -1;
		this.alphaLocation = -1;
		this.alphaPercent = 1.0f;
		this.redLocation = -1;
		this.redPercent = 1.0f;
		this.greenLocation = -1;
		this.greenPercent = 1.0f;
		this.blueLocation = -1;
		this.bluePercent = 1.0f;
		this.filter = null;
		this.width = width;
		this.height = height;
		this.outputWidth = outputWidth;
		this.outputHeight = outputHeight;
		int bufferWidth = this.width;
		int bufferHeight = this.height;
		if (this.framebuffers != null) {
			GLES20.glDeleteFramebuffers(1, this.framebuffers, 0);
			this.framebuffers = null;
		}
		if (this.textures != null) {
			GlApi.deleteTextures(1, this.textures);
			this.textures = null;
		}
		if (this.renderbuffers != null) {
			GLES20.glDeleteRenderbuffers(1, this.renderbuffers, 0);
			this.renderbuffers = null;
		}
		this.framebuffers = new int[1];
		this.textures = new int[1];
		this.renderbuffers = new int[1];
		GlApi.genFramebuffers(this.framebuffers, 0);
		GlApi.genRenderbuffers(this.renderbuffers);
		GlApi.genTextures(1, this.textures, 0);
		GlApi.activateTextureUnit(this.framebuffers[0]);
		GlApi.useProgram(33984);
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, this.textures[0]);
		// A null pixel pointer allocates texture storage without uploading any data.
		GlApi.loadTexImage(GLES20.GL_RGBA, bufferWidth, bufferHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GlViewport.setupFramebuffer(bufferWidth, bufferHeight, this.textures[0], this.renderbuffers[0]);
		this.initBuffers();
	}

	/**
	 * Constructor variant chosen by the extra byte argument. It also sets clamp-to-edge wrapping
	 * and linear filtering, sizes the renderbuffer storage to width x height and checks the
	 * framebuffer status.
	 */
	protected FilterRenderer(int width, int height, int outputWidth, int outputHeight, byte b) {
		this.fragmentHeader = "precision mediump float;\nuniform sampler2D inputImageTexture;\n";
		this.programId = -1;
		this.alphaLocation = -1;
		this.alphaPercent = 1.0f;
		this.redLocation = -1;
		this.redPercent = 1.0f;
		this.greenLocation = -1;
		this.greenPercent = 1.0f;
		this.blueLocation = -1;
		this.bluePercent = 1.0f;
		this.filter = null;
		this.width = width;
		this.height = height;
		this.outputWidth = outputWidth;
		this.outputHeight = outputHeight;
		int bufferWidth = this.width;
		int bufferHeight = this.height;
		if (this.framebuffers != null) {
			GLES20.glDeleteFramebuffers(1, this.framebuffers, 0);
			this.framebuffers = null;
		}
		if (this.textures != null) {
			GlApi.deleteTextures(1, this.textures);
			this.textures = null;
		}
		if (this.renderbuffers != null) {
			GLES20.glDeleteRenderbuffers(1, this.renderbuffers, 0);
			this.renderbuffers = null;
		}
		this.framebuffers = new int[1];
		this.textures = new int[1];
		this.renderbuffers = new int[1];
		GlApi.genFramebuffers(this.framebuffers, 0);
		GlApi.genRenderbuffers(this.renderbuffers);
		GlApi.genTextures(1, this.textures, 0);
		GlApi.activateTextureUnit(this.framebuffers[0]);
		GlApi.useProgram(33987);
		GlApi.bindTexture(GLES20.GL_TEXTURE_2D, this.textures[0]);
		GlApi.loadTexImage(GLES20.GL_RGBA, bufferWidth, bufferHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		// Clamp-to-edge stops edge texels from sampling the opposite side when coordinates land
		// exactly on 0 or 1.
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GlApi.setTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GlApi.deleteBuffer(this.textures[0]);
		GlApi.unbindFramebuffer(this.renderbuffers[0]);
		GlApi.setRenderbufferStorage(bufferWidth, bufferHeight);
		GlApi.bindBuffer(this.renderbuffers[0]);
		int status = 0;
		// A status other than complete is only logged, and construction still finishes.
		if ((status = GlApi.createSurfaceHandle()) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			LSOLog.e(": Failed to set up render buffer with status " + status + " and OpenGLES error "
					+ GlApi.getLastError());
		}
		this.initBuffers();
	}

	private void initBuffers() {
		this.textureBuffer = TEXTURE_COORD_BUFFER;
		this.vertexBuffer = QUAD_VERTEX_BUFFER;
		this.coordsPerVertex = 2;
		// Two floats of 4 bytes each make an 8-byte stride, and 8 quad floats / 2 give vertexCount
		// 4. The texture stride of 8 matches the same layout.
		this.vertexStride = this.coordsPerVertex << 2;
		this.vertexCount = FilterRenderer.QUAD_VERTICES.length / this.coordsPerVertex;
		this.textureStride = 8;
	}

	protected final int getTextureId() {
		return this.textures[0];
	}

	/**
	 * A null filter is replaced by a plain LanSongFilter, so a program always exists after this
	 * call.
	 */
	protected final int initProgram(LanSongFilter newFilter) {
		LanSongFilter selected = newFilter;
		if (newFilter == null) {
			selected = new LanSongFilter();
		}
		// The early return keeps the existing filter object, so a different instance of the same
		// class is not stored and usedRetain is not called again.
		if (this.programId != -1 && this.filter != null && this.filter.getClass().equals(selected.getClass())) {
			return this.programId;
		}
		// The previous program is deleted only when the old filter allows destruction, and
		// otherwise it is left alive.
		if (this.filter != null && this.filter.canDestroy()) {
			this.filter.onDestroy();
			if (this.programId != -1) {
				GLES20.glDeleteProgram(this.programId);
			}
		}
		this.programId = -1;
		this.filter = selected;
		// An uninitialised filter gets its program by type from a prebuilt source, or else one is
		// compiled from its own shaders, and the filter is then initialised with it. An already
		// initialised filter supplies its own program id.
		if (!this.filter.isInited()) {
			if (this.filter instanceof LanSongBeautyWhiteFilter) {
				this.programId = CompositionBridge.shaderQueryA();
			} else if (this.filter instanceof LanSongBeautyFilter) {
				this.programId = CompositionBridge.shaderQueryB();
			} else if (this.filter instanceof FilterGxo) {
				this.programId = LayerShader.gxo8();
			} else if (this.filter instanceof FilterVxo1) {
				this.programId = LayerShader.vxo1();
			} else if (this.filter instanceof FilterVxo2) {
				this.programId = LayerShader.vxo2();
			} else {
				if (this.filter instanceof LanSongMaskBlendFilter || this.filter instanceof LSOXMaskBlendFilter) {
					this.programId = LayerShader.vf1();
				} else {
					if (this.filter instanceof CropRegionFilter) {
						this.programId = LayerShader.vf2();
					} else {
						this.programId = GlHelper.createProgram(
								this.filter.getVertexShader(),
								new StringBuilder("precision mediump float;\nuniform sampler2D inputImageTexture;\n")
										.append(this.filter.getFragmentShader()).toString());
					}
				}
			}
			this.filter.init(this.programId);
			this.filter.onOutputSizeChanged(this.width, this.height);
		} else {
			this.programId = this.filter.getProgramId();
		}
		// The retain happens each time a filter is adopted here.
		this.filter.usedRetain();
		// These lookups return -1 for names the program lacks, and drawFrame skips the uniform
		// upload for any -1 location.
		this.positionHandle = GlApi.getAttribLocation(this.programId, "position");
		this.texCoordHandle = GlApi.getAttribLocation(this.programId, "inputTextureCoordinate");
		this.alphaLocation = GLES20.glGetUniformLocation(this.programId, "alphaPercent");
		this.redLocation = GLES20.glGetUniformLocation(this.programId, "redPercent");
		this.greenLocation = GLES20.glGetUniformLocation(this.programId, "greenPercent");
		this.blueLocation = GLES20.glGetUniformLocation(this.programId, "bluePercent");
		return this.programId;
	}

	/**
	 * Draws inputTextureId into this renderer's framebuffer at width x height, leaving the result
	 * in the texture from getTextureId.
	 */
	protected final void drawFrame(int inputTextureId) {
		GlViewport.bindFramebuffer(this.framebuffers[0]);
		GlViewport.setViewport(this.width, this.height);
		FloatBuffer floatBuffer = FilterRenderer.QUAD_VERTEX_BUFFER;
		// For a transform filter the quad is copied and its y values are scaled by height/width.
		// For 1280x720 the ratio is 0.5625, so y = ±1 becomes ±0.5625. A new direct buffer is
		// built each frame, leaving the shared buffer untouched.
		if (this.filter != null && this.filter instanceof LanSongTransformFilter) {
			final float[] array = new float[8];
			((Buffer) this.vertexBuffer).position(0);
			this.vertexBuffer.get(array);
			((Buffer) this.vertexBuffer).position(0);
			final float ratio = this.height / (float) this.width;
			array[1] *= ratio;
			array[3] *= ratio;
			array[5] *= ratio;
			array[7] *= ratio;
			floatBuffer = ByteBuffer.allocateDirect(array.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
			((Buffer) floatBuffer.put(array)).position(0);
		}
		final int vertexCount = this.vertexCount;
		final int coordsPerVertex = this.coordsPerVertex;
		final int vertexStride = this.vertexStride;
		final FloatBuffer textureBuffer = this.textureBuffer;
		final int textureStride = this.textureStride;
		// When a RadiusBlurFilter reports dirty, the old program is deleted and a new one is built
		// from the filter's current shader text, then the dirty flag is cleared. If the vertex
		// text is null, programId stays -1 and drawing is skipped below.
		if (this.filter instanceof RadiusBlurFilter) {
			if (this.programId != -1 && ((RadiusBlurFilter) this.filter).isDirty()) {
				GLES20.glDeleteProgram(this.programId);
				this.programId = -1;
			}
			final RadiusBlurFilter radiusBlurFilter = (RadiusBlurFilter) this.filter;
			if (radiusBlurFilter.isDirty()) {
				final String fragmentShaderText = "precision mediump float;\nuniform sampler2D inputImageTexture;\n"
						+ radiusBlurFilter.getFragmentShaderText();
				final String vertexShaderText = radiusBlurFilter.getVertexShaderText();
				if (fragmentShaderText != null && vertexShaderText != null) {
					this.programId = GlHelper.createProgram(radiusBlurFilter.getVertexShaderText(), fragmentShaderText);
				}
				radiusBlurFilter.clearDirty();
			}
		}
		draw: {
			int activeProgram;
			// Filters other than RadiusBlurFilter draw with their own program id rather than
			// programId. For a radius blur or a null filter, a programId of -1 skips the draw and
			// logs code 601.
			if (this.filter != null && !(this.filter instanceof RadiusBlurFilter)) {
				activeProgram = this.filter.getProgramId();
			} else {
				activeProgram = this.programId;
				if (activeProgram == -1) {
					LSOLog.w("opengl render error code 601");
					break draw;
				}
			}
			GlApi.setStateFlag(activeProgram);
			if (this.alphaLocation != -1) {
				GlApi.setUniform1f(this.alphaLocation, this.alphaPercent);
			}
			if (this.redLocation != -1) {
				GlApi.setUniform1f(this.redLocation, this.redPercent);
			}
			if (this.greenLocation != -1) {
				GlApi.setUniform1f(this.greenLocation, this.greenPercent);
			}
			if (this.blueLocation != -1) {
				GlApi.setUniform1f(this.blueLocation, this.bluePercent);
			}
			if (this.filter != null) {
				// Queued filter tasks run after the program and uniforms are set, so they can
				// change uniforms before the draw.
				this.filter.runPendingOnDrawTasks();
			}
			GlApi.useProgram(33984);
			GlApi.bindTexture(GLES20.GL_TEXTURE_2D, inputTextureId);
			GlApi.disableVertexAttribArray(this.positionHandle);
			GLES20.glVertexAttribPointer(this.positionHandle, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, (Buffer) floatBuffer);
			GlApi.disableVertexAttribArray(this.texCoordHandle);
			GLES20.glVertexAttribPointer(this.texCoordHandle, coordsPerVertex, GLES20.GL_FLOAT, false, textureStride, (Buffer) textureBuffer);
			if (this.filter != null) {
				// The filter is told width x height on every draw, not only when the size changes.
				this.filter.onOutputSizeChanged(this.width, this.height);
				this.filter.onDrawArraysPre();
			}
			LayerShader.drawArrays(vertexCount);
			if (this.filter != null) {
				this.filter.onDrawArraysAfter();
			}
			GlApi.disableCapability(this.positionHandle);
			GlApi.disableCapability(this.texCoordHandle);
			GlApi.bindTexture(GLES20.GL_TEXTURE_2D, 0);
			GlApi.setStateFlag(0);
		}
		// The framebuffer is unbound even when drawing was skipped, and the viewport goes back to
		// the output size only if it differs.
		GlViewport.unbindFramebuffer();
		if (this.width != this.outputWidth || this.height != this.outputHeight) {
			GlViewport.setViewport(this.outputWidth, this.outputHeight);
		}
	}

	/**
	 * Takes effect at the end of the next drawFrame and does not resize the texture or
	 * framebuffer.
	 */
	protected final void setOutputSize(int outputWidth, int outputHeight) {
		this.outputWidth = outputWidth;
		this.outputHeight = outputHeight;
	}

	/**
	 * After release, getTextureId throws NullPointerException because textures is null. The
	 * program is deleted only if the filter allows destruction, but programId is cleared either
	 * way.
	 */
	protected final void release() {
		if (this.framebuffers != null) {
			GLES20.glDeleteFramebuffers(1, this.framebuffers, 0);
			this.framebuffers = null;
		}
		if (this.textures != null) {
			GlApi.deleteTextures(1, this.textures);
			this.textures = null;
		}
		if (this.renderbuffers != null) {
			GLES20.glDeleteRenderbuffers(1, this.renderbuffers, 0);
			this.renderbuffers = null;
		}
		if (this.filter != null && this.filter.canDestroy()) {
			this.filter.onDestroy();  //释放资源.
			if (this.programId != -1) {
				GLES20.glDeleteProgram(this.programId);
			}
		}
		this.programId = -1;
		this.filter = null;
	}
}
