/*
 * Draws the frames of an MV asset stretched over the whole pad. initEffect sizes an RGBA buffer to
 * the asset's frames and sets a pad-pixel projection. Each drawFrame then reads the asset's frame
 * for the pad time, wrapped by the asset's duration when looping. That frame is uploaded into one
 * reused texture and run through the layer's effects, and onDraw draws that texture.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

import java.nio.ByteBuffer;

/**
 * A layer playing an {@link LSOMVAsset2} over the whole pad, looping if asked.
 */
public class MVLayer2 extends Layer {
	private final QuadVertices quad = new QuadVertices(GlConstants.DEFAULT);
	private final float[] projection = new float[16];
	private final LSOMVAsset2 asset;
	private byte[] rgba;
	private int textureId = -1;
	private boolean looping = false;

	public MVLayer2(LSOMVAsset2 asset, int padWidth, int padHeight, DrawPadUpdateMode mode) {
		super(padWidth, padHeight, null, mode);
		this.asset = asset;
		// The asset must not be null here; its frame size, not the pad size, sets the layer size.
		layerWidth = asset.width;
		layerHeight = asset.height;
		transform = new SpriteTransform(quad);
	}

	/** Whether the MV starts again when the pad runs longer than it. */
	public void setLooping(boolean loop) {
		looping = loop;
	}

	@Override
	protected int initEffect() {
		super.initEffect();
		// Four bytes a pixel; before this runs rgba is null and drawFrame reads nothing.
		rgba = new byte[layerWidth * layerHeight * 4];
		Matrix.orthoM(projection, 0, 0, padWidth, 0, padHeight, -1, 1);
		transform.setTranslation(padWidth / 2.0f, padHeight / 2.0f);
		// Centred and scaled to the pad size, the quad covers the whole pad whatever the asset's
		// shape.
		transform.setScale(padWidth, padHeight);
		setCanvasSize(layerWidth, layerHeight);
		return 0;
	}

	@Override
	protected void drawFrame() {
		long duration = asset.getMediaDurationUs();
		// With a duration of 3000000 and a pad time of 7500000, looping reads 1500000; a duration
		// of 0 turns looping off.
		long timeUs = looping && duration > 0 ? currentTimeUs % duration : currentTimeUs;
		// When no frame is read, the texture keeps the last frame that was loaded.
		if (rgba != null && asset.readFrameAt(timeUs, rgba)) {
			textureId = GlHelper.loadBufferTexture(ByteBuffer.wrap(rgba), layerWidth, layerHeight, textureId);
			applyEffects(textureId);
		}
		super.drawFrame();
	}

	@Override
	protected void onDraw() {
		// Nothing is drawn until a first frame has been loaded into the texture.
		if (isVisibleAt() && textureId != -1) {
			transform.drawTexture(effectRenderer, projection, getDrawValue());
		}
	}

	@Override
	protected boolean onUpdate() {
		return true;
	}

	@Override
	protected void release() {
		super.release();
		if (textureId != -1) {
			GlApi.deleteTextures(1, new int[] {textureId});
			textureId = -1;
		}
	}
}
