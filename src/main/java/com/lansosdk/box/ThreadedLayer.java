/*
 * Implements a layer that draws a SpriteTransform quad through an orthographic projection sized to
 * the pad. resize stores the layer size, builds the projection, reruns initEffect and then signals
 * frameLock. onUpdate clears the ready flag, waits up to one second on that same lock, and returns
 * whether a resize signalled in time. drawFrame applies effects to pendingId, which
 * LayerGroup.propagateTexture sets just before calling drawFrame.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

/**
 * A Layer whose frames are drawn from an QuadVertices through a SpriteTransform.
 */
public final class ThreadedLayer extends Layer {
	/* package */int pendingId;

	private final Object frameLock = new Object();
	private boolean resized = false;
	private float projectionMatrix[] = new float[16];
	private float[] textureMatrix = GlHelper.IDENTITY_MATRIX;
	private volatile boolean frameReady = false;
	private boolean drawable = true;

	protected ThreadedLayer( int width, int height,QuadVertices texture) {
		super(width, height,null, DrawPadUpdateMode.AUTO_FLUSH);
		resized = false;

        this.transform = new SpriteTransform(texture);
        // Places the sprite at the centre of the pad.
        this.transform.setTranslation(padWidth/2, padHeight / 2);
	}

	protected final SpriteTransform getDrawPad() {
		return transform;
	}

	@Override
	protected final int initEffect() {
		return super.initEffect();
	}

	@Override
	protected final void drawFrame() {
		applyEffects(pendingId);
		super.drawFrame();
	}

	protected final void resize(int width, int height) {
		layerWidth = width;
		layerHeight = height;
		transform.setScale(layerWidth, layerHeight);
		// Maps pad pixels 0..padWidth and 0..padHeight to clip space. For a 720x1280 pad, the
		// sprite translated to (360, 640) lands in the middle of the view.
		Matrix.orthoM(projectionMatrix, 0, 0, padWidth, 0, padHeight, -1, 1);
		super.initEffect();

		// wakes up a thread waiting in awaitFrame
		synchronized (frameLock) {
			frameReady = true;
			frameLock.notify();
		}
	}

     @Override
     protected final void onDraw() {
    	 if(transform!=null && isVisibleAt())
    	 {
    	   transform.drawSpriteAlt(effectRenderer, getDrawValue(), projectionMatrix, textureMatrix);
    	 }
	}

	 @Override
	 protected final void release() {
	    super.release();
	 }

	 @Override
	 protected final boolean onUpdate() {
		synchronized (frameLock) {
			// The flag is cleared before the wait, so true is returned only when resize runs
			// during this wait. A timeout after 1000 ms or a swallowed interrupt otherwise yields
			// false.
			frameReady = false;
			try {
				frameLock.wait(1000);
			} catch (InterruptedException ex) {
			}
		}
		return frameReady;
	 }

	 @Override
	protected final void onStop() {
		return;
	 }

	 @Override
	 protected final boolean canUpdate() {
		return true;
	  }

	 @Override
	 protected final boolean canDraw() {
		 return false;
	 }

	 @Override
	protected final void prepareTransform() {
		if (transform != null)
			transform.prepare();
	}

	@Override
	protected final void finishTransform() {
		if (transform != null)
			transform.finish();
	}

	@Override
	protected final void onReset() {
		super.onReset();
	}

	@Override
	public final void setScale(float scale) {
		if (transform != null) {
			// Scale is relative to the size set by resize; for example, a 1080x1920 layer at 0.5
			// gets a 540x960 sprite.
			transform.setScale(layerWidth * scale, layerHeight * scale);
		}
	}

	@Override
	public final void setScale(float sx, float sy) {
		if (transform != null) {
			transform.setScale(layerWidth * sx, layerHeight * sy);
		}
	}
}
