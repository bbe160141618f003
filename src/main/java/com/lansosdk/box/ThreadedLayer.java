package com.lansosdk.box;

import android.opengl.Matrix;

/**
 * A Layer whose frames are drawn from an OesTexture through a LayerTransform.
 */
public final class ThreadedLayer extends Layer {
	/* package */int pendingId;

	/**
	 * Guards the frameReady handoff between resize and a thread blocked in awaitFrame.
	 */
	private final Object frameLock = new Object();
	private boolean resized = false;
	private float projectionMatrix[] = new float[16];
	private float[] textureMatrix = MatrixUtils.IDENTITY_MATRIX;
	private volatile boolean frameReady = false;
	private boolean drawable = true;

	protected ThreadedLayer( int width, int height,OesTexture texture) {
		super(width, height,null, DrawPadUpdateMode.AUTO_FLUSH);
		resized = false;

        this.layerTransform = new LayerTransform(texture);
        // The transform starts centred on the pad. For example, a 640x480 pad gives a translation
        // of (320, 240).
        this.layerTransform.setTranslation(padWidth/2, padHeight / 2);
	}

	protected final LayerTransform getDrawPad() {
		return layerTransform;
	}

	@Override
	protected final int getOutputId() {
		return super.getOutputId();
	}

	@Override
	protected final void onBind() {
		// pendingId must be written before this call. LayerGroup.propagateTexture sets it first.
		setInputTexture(pendingId);
		super.onBind();
	}

	protected final void resize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
		layerTransform.setScale(displayWidth, displayHeight);
		// The orthographic projection maps pad pixels 0..padWidth and 0..padHeight to clip space,
		// so transform positions and sizes are in pad pixels.
		Matrix.orthoM(projectionMatrix, 0, 0, padWidth, 0, padHeight, -1, 1);
		super.onSizeChanged();

		// wakes up a thread waiting in awaitFrame
		synchronized (frameLock) {
			frameReady = true;
			frameLock.notify();
		}
	}

     @Override
     protected final void drawFrame() {
    	 if(layerTransform!=null && isVisible())
    	 {
    	   layerTransform.drawSpriteAlt(textureId, getDrawState(), projectionMatrix, textureMatrix);
    	 }
	}

	 @Override
	 protected final void onPrepare() {
	    super.onPrepare();
	 }

	 @Override
	 protected final boolean awaitFrame() {
		synchronized (frameLock) {
			// The flag is cleared before waiting, so only a resize that happens after this point
			// counts. The wait lasts at most 1000 ms. The result is false on a timeout, and an
			// interrupt is swallowed.
			frameReady = false;
			try {
				frameLock.wait(1000);
			} catch (InterruptedException ex) {
			}
		}
		return frameReady;
	 }

	 @Override
	protected final void onDetach() {
		return;
	 }

	 @Override
	 protected final boolean isReady() {
		return true;
	  }

	 @Override
	 protected final boolean isLooping() {
		 return false;
	 }

	 @Override
	protected final void onPause() {
		if (layerTransform != null)
			layerTransform.prepare();
	}

	@Override
	protected final void onResume() {
		if (layerTransform != null)
			layerTransform.finish();
	}

	@Override
	protected final void onRecycle() {
		super.onRecycle();
	}

	@Override
	public final void setScale(float scale) {
		if (layerTransform != null) {
			layerTransform.setScale(displayWidth * scale, displayHeight * scale);
		}
	}

	@Override
	public final void setScale(float sx, float sy) {
		if (layerTransform != null) {
			layerTransform.setScale(displayWidth * sx, displayHeight * sy);
		}
	}
}
