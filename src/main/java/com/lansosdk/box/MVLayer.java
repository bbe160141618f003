package com.lansosdk.box;

import android.opengl.Matrix;

import java.nio.ByteBuffer;

/**
 * A layer playing an MV: a colour video whose alpha comes from a black-and-white mask video,
 * drawn over the whole pad.
 */
public class MVLayer extends Layer {
	private final QuadVertices quad = new QuadVertices(GlConstants.DEFAULT);
	private final float[] projection = new float[16];
	protected final LSOMVAsset asset;
	private byte[] rgba;
	private int textureId = -1;
	private int frameIndex = 0;
	/**
	 * -1 lets the first read at time 0 go through.
	 */
	private long readTimeUs = -1;
	private boolean frameReady = false;

	public MVLayer(LSOMVAsset asset, int padWidth, int padHeight, DrawPadUpdateMode mode) {
		super(padWidth, padHeight, null, mode);
		this.asset = asset;
		if (asset != null) {
			layerWidth = asset.getWidth();
			layerHeight = asset.getHeight();
		}
		transform = new SpriteTransform(quad);
	}

	/** Reads the frame of the pad time, once per time. */
	protected void updateMVFrame() {
		readFrameAt(currentTimeUs);
	}

	protected final void readFrameAt(long timeUs) {
		// A pad redrawn at the same time does not decode again. Before initEffect there is no
		// buffer, so nothing is read.
		if (asset != null && rgba != null && readTimeUs != timeUs) {
			readTimeUs = timeUs;
			frameReady = asset.readFrameAt(timeUs, rgba);
		}
	}

	/** Reads the next frame in order, for pads that step the MV with their own frames. */
	protected void advanceFrame() {
		if (asset != null && rgba != null) {
			// frameIndex advances even when the decode fails, so a failed frame is skipped, not
			// retried.
			FrameResult result = asset.decodeFrame(frameIndex++, rgba);
			frameReady = result != null && result.decoded;
			// Recording the time keeps readFrameAt from decoding this pad time a second time.
			readTimeUs = currentTimeUs;
		}
	}

	/** Frees the MV's decoders. */
	protected void freeResources() {
		if (asset != null) {
			asset.release();
		}
	}

	@Override
	protected int initEffect() {
		super.initEffect();
		// 4 bytes per pixel, e.g. 720x1280 needs 3686400 bytes.
		rgba = new byte[layerWidth * layerHeight * 4];
		// Projection in pad pixels with the origin at the bottom left.
		Matrix.orthoM(projection, 0, 0, padWidth, 0, padHeight, -1, 1);
		// The quad is centred on the pad and scaled to its full size, so the MV fills the pad
		// whatever its own aspect.
		transform.setTranslation(padWidth / 2.0f, padHeight / 2.0f);
		transform.setScale(padWidth, padHeight);
		setCanvasSize(layerWidth, layerHeight);
		return 0;
	}

	@Override
	protected void drawFrame() {
		updateMVFrame();
		if (frameReady) {
			// The returned id is kept for the next upload; -1 is passed before the first one.
			textureId = GlHelper.loadBufferTexture(ByteBuffer.wrap(rgba), layerWidth, layerHeight, textureId);
			applyEffects(textureId);
			// Cleared so a frame that was not read again is not uploaded again.
			frameReady = false;
		}
		super.drawFrame();
	}

	@Override
	protected void onDraw() {
		// Nothing is drawn until the first frame has been uploaded.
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
		// The texture is deleted after the base release.
		if (textureId != -1) {
			GlApi.deleteTextures(1, new int[] {textureId});
			textureId = -1;
		}
	}
}
