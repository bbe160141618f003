/*
 * Lets CanvasRunnable callbacks draw with android.graphics.Canvas on an ARGB bitmap the size of
 * the pad, and shows that bitmap as a pad-sized layer. Each frame, drawFrame clears the bitmap,
 * calls every runnable with the pad time, uploads the bitmap as a texture and passes it to
 * applyEffects. onDraw then draws the result over the pad. The runnable list is shared between the
 * caller's threads and the render thread, and each access locks on the list. The bitmap and canvas
 * exist only from initEffect to release, and drawFrame does nothing outside that span.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;

/**
 * A layer the size of the pad drawn with android.graphics.Canvas: every frame the canvas is
 * cleared and each {@link CanvasRunnable} draws on it at the pad time.
 */
public class CanvasLayer extends Layer {
	private final QuadVertices quad = new QuadVertices(GlConstants.DEFAULT);
	private final ArrayList<CanvasRunnable> runnables = new ArrayList<>();
	private final float[] projection = new float[16];
	private Bitmap bitmap;
	private Canvas canvas;
	/**
	 * -1 means no texture yet; loadBitmapTexture gets the old id and returns the one to reuse on
	 * the next frame.
	 */
	private int textureId = -1;

	public CanvasLayer(int padWidth, int padHeight, LanSongFilter filter, DrawPadUpdateMode mode) {
		super(padWidth, padHeight, filter, mode);
		layerWidth = padWidth;
		layerHeight = padHeight;
		transform = new SpriteTransform(quad);
	}

	public void addCanvasRunnable(CanvasRunnable runnable) {
		synchronized (runnables) {
			runnables.add(runnable);
		}
	}

	public void removeAllCanvasRunnable() {
		synchronized (runnables) {
			runnables.clear();
		}
	}

	@Override
	protected int initEffect() {
		super.initEffect();
		bitmap = Bitmap.createBitmap(padWidth, padHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		Matrix.orthoM(projection, 0, 0, padWidth, 0, padHeight, -1, 1);
		transform.setTranslation(padWidth / 2.0f, padHeight / 2.0f);
		transform.setScale(padWidth, padHeight);
		setCanvasSize(padWidth, padHeight);
		return 0;
	}

	@Override
	protected void drawFrame() {
		if (canvas == null) {
			return;
		}
		// Clearing to transparent keeps the last frame's drawing from showing through, so each
		// frame holds only what the runnables draw now.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		// The lock is held through the callbacks, so a runnable added or removed from another
		// thread waits until this frame is done.
		synchronized (runnables) {
			for (CanvasRunnable r : runnables) {
				r.onDrawCanvas(this, canvas, currentTimeUs);
			}
		}
		textureId = GlHelper.loadBitmapTexture(bitmap, textureId, false);
		applyEffects(textureId);
		super.drawFrame();
	}

	@Override
	protected void onDraw() {
		if (isVisibleAt()) {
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
		// Deletes the texture only if one was made, and resets the id so a second release does
		// nothing.
		if (textureId != -1) {
			GlApi.deleteTextures(1, new int[] {textureId});
			textureId = -1;
		}
		// Clearing canvas along with the bitmap makes any later drawFrame return early.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			canvas = null;
		}
	}
}
