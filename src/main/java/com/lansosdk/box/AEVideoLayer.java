package com.lansosdk.box;

import android.opengl.Matrix;

import com.lansosdk.LanSongAe.decoder.FrameDecoder;
import com.lansosdk.LanSongAe.util.YuvUtil;
import com.lansosdk.LanSongFilter.LanSongFilter;

import java.nio.ByteBuffer;

/**
 * The background video of an AE render. Every draw takes the next decoded frame, so the video
 * sets the pace of the render; the layer is finished after its last frame.
 */
public class AEVideoLayer extends Layer {
	private final QuadVertices quad = new QuadVertices(GlConstants.DEFAULT);
	private final float[] projection = new float[16];
	public final BoxMediaInfo mediaInfo;
	private long pulledAtUs = -1;
	private FrameDecoder decoder;
	private byte[] rgba;
	private int textureId = -1;
	private long framePtsUs = -1;

	public AEVideoLayer(BoxMediaInfo info, int padWidth, int padHeight, LanSongFilter filter, DrawPadUpdateMode mode) {
		super(padWidth, padHeight, filter, mode);
		mediaInfo = info;
		// Rounded down to even, as NV21 shares chroma across each 2x2 block, so 721 becomes 720.
		layerWidth = info.vWidth & ~1;
		layerHeight = info.vHeight & ~1;
		transform = new SpriteTransform(quad);
	}

	public float getFrameRate() {
		return mediaInfo.vFrameRate;
	}

	/** Time of the frame drawn last, or -1 before the first. */
	public long getFramePtsUs() {
		return framePtsUs;
	}

	@Override
	protected int initEffect() {
		super.initEffect();
		// Pad-pixel projection; the quad is centred and scaled to fill the whole pad.
		Matrix.orthoM(projection, 0, 0, padWidth, 0, padHeight, -1, 1);
		transform.setTranslation(padWidth / 2.0f, padHeight / 2.0f);
		transform.setScale(padWidth, padHeight);
		setCanvasSize(layerWidth, layerHeight);
		decoder = new FrameDecoder(mediaInfo);
		decoder.start();
		// Four bytes per pixel, allocated once and refilled for every frame.
		rgba = new byte[layerWidth * layerHeight * 4];
		return 0;
	}

	@Override
	protected void drawFrame() {
		if (decoder == null || isFinished()) {
			return;
		}
		// One source frame per pad time: a pad that draws the same time again gets the same frame.
		if (textureId != -1 && currentTimeUs == pulledAtUs) {
			applyEffects(textureId);
			super.drawFrame();
			return;
		}
		pulledAtUs = currentTimeUs;
		FrameSlot slot = decoder.pollFrame();
		// Blocks the draw thread in 2 ms steps until a frame arrives or the decoder ends.
		while (slot == null && !decoder.isEnd()) {
			EncodeUtil.sleepMillis(2);
			slot = decoder.pollFrame();
		}
		if (slot == null) {
			// No frame after the end, so the layer is finished and nothing is drawn this time.
			markFinished();
			return;
		}
		YuvUtil.nv21ToRgba(slot.data, layerWidth, rgba, layerWidth * 4, layerWidth, layerHeight);
		framePtsUs = slot.timestamp;
		// Released only after the conversion, since slot.data is read until then.
		decoder.releaseFrame();
		// Reuses the texture after the first frame instead of allocating one per frame.
		textureId = GlHelper.loadBufferTexture(ByteBuffer.wrap(rgba), layerWidth, layerHeight, textureId);
		applyEffects(textureId);
		super.drawFrame();
	}

	@Override
	protected void onDraw() {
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
		if (decoder != null) {
			// The decoder stops first; deleting the texture needs the GL context current on this
			// thread.
			decoder.release();
			decoder = null;
		}
		if (textureId != -1) {
			GlApi.deleteTextures(1, new int[] {textureId});
			textureId = -1;
		}
	}
}
