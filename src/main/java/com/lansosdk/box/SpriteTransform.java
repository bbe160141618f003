/*
 * Keeps the placement of a textured quad (translation, rotation about Z and scale), builds its
 * model matrix lazily and combines it with a caller's projection to draw through several shader
 * drawer types. Setters lock the instance and clear the dirty flag, and computeModelMatrix
 * rebuilds only while that flag is false, so here true means the cached matrix is current. Quad
 * geometry and texture coordinates come from the QuadVertices given at construction, which
 * setFlip, setOffset, prepare and finish change directly. Every matrix draw writes the single
 * mvpMatrix field, so it holds only the most recent draw's product.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

public final class SpriteTransform {
	private QuadVertices state;
	private float rotation;
	private float pivotX;
	private float pivotY;
	private float rotationZ;
	private float scaleX;
	private float scaleY;
	/**
	 * -1 marks an unset translation for setTranslationIfUnset; a deliberate (-1, -1) is read as
	 * unset and becomes (0, 0) when the matrix is built.
	 */
	private float translateX;
	private float translateY;
	private float[] color;
	private float[] mvpMatrix;
	private float[] modelMatrix;
	/**
	 * True once modelMatrix matches the fields; each setter resets it to false.
	 */
	private boolean dirty;

	public SpriteTransform(QuadVertices state) {
		this.pivotX = 0.0f;
		this.pivotY = 0.0f;
		this.rotationZ = 1.0f;
		// Zero scale collapses the quad to a point until setScale is called.
		this.scaleX = 0.0f;
		this.scaleY = 0.0f;
		this.translateX = -1.0f;
		this.translateY = -1.0f;
		this.mvpMatrix = new float[16];
		this.state = state;
		(this.color = new float[4])[3] = 1.0f;
		this.modelMatrix = new float[16];
		this.dirty = false;
	}

	/**
	 * Builds translate, then rotate, then scale, so vertices are scaled first: with translation
	 * (100, 50), rotation 90 and scale (20, 10), the vertex (0.5, 0) becomes (10, 0), then (0,
	 * 10), then (100, 60).
	 */
	private float[] computeModelMatrix() {
		synchronized (this) {
			if (!this.dirty) {
				final float[] modelMatrix = this.modelMatrix;
				Matrix.setIdentityM(modelMatrix, 0);
				// The sentinel is overwritten with 0 in the fields themselves, so after the first
				// build setTranslationIfUnset no longer has any effect.
				this.translateX = ((this.translateX != -1.0f) ? this.translateX : 0.0f);
				this.translateY = ((this.translateY != -1.0f) ? this.translateY : 0.0f);
				Matrix.translateM(modelMatrix, 0, this.translateX, this.translateY, 0.0f);
				if (this.rotation != 0.0f) {
					Matrix.rotateM(modelMatrix, 0, this.rotation, 0.0f, 0.0f, this.rotationZ);
				}
				Matrix.scaleM(modelMatrix, 0, this.scaleX, this.scaleY, 1.0f);
				this.dirty = true;
			}
			return this.modelMatrix;
		}
	}

	protected final float getScaleX() {
		return this.scaleX;
	}

	protected final void setRotation(float rotation) {
		synchronized (this) {
			// Wraps into [0, 360): 725 becomes 5 and -30 becomes 330, with each loop adding or
			// removing one full turn at a time.
			while (rotation >= 360.0f) {
				rotation -= 360.0f;
			}
			while (rotation < 0.0f) {
				rotation += 360.0f;
			}
			this.rotation = rotation;
			this.pivotX = 0.0f;
			this.pivotY = 0.0f;
			this.rotationZ = 1.0f;
			this.dirty = false;
		}
	}

	protected final void setScale(float scaleX, float scaleY) {
		synchronized (this) {
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.dirty = false;
		}
	}

	/**
	 * No transform is applied: the default vertex and texture buffers are passed without any
	 * matrix.
	 */
	public final void drawToFrame(final OesShaderDrawer oesShaderDrawer, final int textureId) {
		oesShaderDrawer.draw(this.state.getDefaultVertexBuffer(), this.state.getVertexStride(), this.state.getComponentCount(), this.state.getByteStride(), this.state.getDefaultTexBuffer(), textureId, this.state.getFloatCount());
	}

	public final void drawWithMatrix(final ShapeMaskDrawer shapeShaderDrawer, final float[] projectionMatrix, final int textureId) {
		final float[] mvpMatrix = this.mvpMatrix;
		// Computes projection (projectionMatrix) times model and writes the result into the shared mvpMatrix
		// array.
		Matrix.multiplyMM(this.mvpMatrix, 0, projectionMatrix, 0, this.computeModelMatrix(), 0);
		shapeShaderDrawer.draw(mvpMatrix, this.state.getVertexBuffer(), this.state.getVertexStride(), this.state.getComponentCount(), this.state.getByteStride(), GlHelper.IDENTITY_MATRIX, this.state.getTexCoordBuffer(), textureId, this.state.getFloatCount());
	}

	/**
	 * Identity MVP, so vertices are used as stored in clip space and only the caller's texMatrix
	 * is applied.
	 */
	public final void drawPrimitive(final OesFilter oesFilter, final int textureId, final float[] texMatrix) {
		oesFilter.draw(GlHelper.IDENTITY_MATRIX, this.state.getVertexBuffer(), this.state.getVertexStride(), this.state.getComponentCount(), this.state.getByteStride(), texMatrix, this.state.getTexCoordBuffer(), textureId, this.state.getFloatCount());
	}

	/**
	 * Differs from drawSpriteAlt only in using the default vertex buffer instead of the current
	 * one.
	 */
	public final void drawSprite(final VisualEffectRenderer renderer, final int textureId, final float[] projectionMatrix, final float[] texMatrix) {
		Matrix.multiplyMM(this.mvpMatrix, 0, projectionMatrix, 0, this.computeModelMatrix(), 0);
		renderer.draw(this.mvpMatrix, this.state.getDefaultVertexBuffer(), this.state.getVertexStride(), this.state.getComponentCount(), this.state.getByteStride(), texMatrix, this.state.getTexCoordBuffer(), textureId, this.state.getFloatCount());
	}

	public final void drawTexture(final VisualEffectRenderer renderer, final float[] projectionMatrix, final int textureId) {
		// Only -1 is rejected; it is logged and nothing is drawn.
		if (textureId == -1) {
			LSOLog.e(" draw GPU is error texture id -1;");
		}
		else {
			final float[] mvpMatrix = this.mvpMatrix;
			Matrix.multiplyMM(this.mvpMatrix, 0, projectionMatrix, 0, this.computeModelMatrix(), 0);
			renderer.draw(mvpMatrix, this.state.getVertexBuffer(), this.state.getVertexStride(), this.state.getComponentCount(), this.state.getByteStride(), GlHelper.IDENTITY_MATRIX, this.state.getTexCoordBuffer(), textureId, this.state.getFloatCount());
		}
	}

	protected final void setFlip(boolean flipH, boolean flipV) {
		this.state.flipTexCoords(flipH, flipV);
	}

	protected final float getScaleY() {
		return this.scaleY;
	}

	protected final void setTranslationIfUnset(float translateX, float translateY) {
		synchronized (this) {
			// Takes effect only while both coordinates still hold the -1 sentinel, that is, before
			// any setTranslation and before the first matrix build.
			if (this.translateX == -1.0f && this.translateY == -1.0f) {
				this.translateX = translateX;
				this.translateY = translateY;
				this.dirty = false;
			}
		}
	}

	public final void drawSpriteAlt(final VisualEffectRenderer renderer, final int textureId, final float[] projectionMatrix, final float[] texMatrix) {
		Matrix.multiplyMM(this.mvpMatrix, 0, projectionMatrix, 0, this.computeModelMatrix(), 0);
		renderer.draw(this.mvpMatrix, this.state.getVertexBuffer(), this.state.getVertexStride(), this.state.getComponentCount(), this.state.getByteStride(), texMatrix, this.state.getTexCoordBuffer(), textureId, this.state.getFloatCount());
	}

	protected final float getRotation() {
		return this.rotation;
	}

	protected final void setTranslation(float translateX, float translateY) {
		synchronized (this) {
			this.translateX = translateX;
			this.translateY = translateY;
			this.dirty = false;
		}
	}

	/**
	 * Changes the quad's vertices rather than the model matrix, so the dirty flag is left alone.
	 */
	protected final void setOffset(float hSpace, float vSpace) {
		this.state.scaleVertices(hSpace, vSpace);
	}

	protected final float getTranslateY() {
		return this.translateY;
	}

	protected final void prepare() {
		this.state.resetTexCoords();
	}

	protected final void finish() {
		this.state.resetTexCoordsDefault();
	}

	protected final float getTranslateX() {
		return this.translateX;
	}

	/**
	 * Changes only RGB; alpha stays at 1 as set in the constructor.
	 */
	protected final void setColor() {
		this.color[0] = 0.9f;
		this.color[1] = 0.1f;
		this.color[2] = 0.1f;
	}
}
