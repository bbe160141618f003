/*
 * Layer that shows raw frame bytes pushed in from outside: feedFrame hands them to an
 * OffscreenTarget2, drawFrame renders that into a texture and runs the effect chain on it, and
 * onDraw draws the result across the canvas. initEffect must run with a known canvas size before
 * frames can be fed or drawn, and onUpdate blocks until it has run.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

public final class RawFrameLayer extends Layer {

    private final QuadVertices drawer = new QuadVertices(GlConstants.DEFAULT);
    private final Object lock = new Object();
    private float[] projectionMatrix = new float[16];
    private int inputWidth;
    private int inputHeight;
    /**
     * Set only by initEffect; onUpdate waits on lock until then.
     */
    private volatile boolean frameReady = false;
    private OffscreenTarget2 textureRenderer = null;

    public RawFrameLayer(int width, int height, int rotation, int canvasWidth, int canvasHeight) {
        super(canvasWidth, canvasHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
        transform = new SpriteTransform(drawer);
        inputWidth = width;
        inputHeight = height;
        layerWidth = width;
        this.layerHeight = height;

        // For 90 or 270 degrees the layer size swaps, so a 1280x720 input gives a 720x1280 layer
        // while the input size stays as given.
        if (rotation == 90 || rotation == 270) {
            layerWidth = height;
            this.layerHeight = width;
        }
    }

    protected final void prepare() {
        initEffect();
    }

    public final void feedFrame(byte[] data, int rotation) {
        // Frames fed before initEffect has created the target are dropped.
        if (textureRenderer != null) {
            textureRenderer.feedData(data, rotation, false);
        }
    }

    @Override
    protected final int initEffect() {
        super.initEffect();
        if (canvasWidth > 0 && canvasHeight > 0) {
            // Orthographic projection in canvas pixels with the origin at bottom-left; the quad is
            // then centred and scaled to cover the whole canvas.
            Matrix.orthoM(projectionMatrix, 0, 0, canvasWidth, 0, canvasHeight, -1, 1);
            transform.setTranslation(canvasWidth / 2.0f, canvasHeight / 2.0f);
            transform.setScale(canvasWidth, canvasHeight);
            textureRenderer = new OffscreenTarget2(canvasWidth, canvasHeight, inputWidth, inputHeight);
        }
        applyPendingState();
        synchronized (lock) {
            frameReady = true;
            lock.notify();
        }
        return 0;
    }

    @Override
    protected final void drawFrame() {
        textureRenderer.render();
        applyEffects(textureRenderer.getTextureId());
        super.drawFrame();
    }

    @Override
    protected final void onDraw() {
        if (isVisibleAt()) {
            transform.drawTexture(effectRenderer, projectionMatrix, getDrawValue());
        }
    }

    @Override
    protected final void release() {
        super.release();
        if (textureRenderer != null) {
            textureRenderer.release();
            textureRenderer = null;
        }
    }

    @Override
    protected final boolean canDraw() {
        return true;
    }

    @Override
    protected final boolean canUpdate() {
        return true;
    }

    @Override
    protected final void onStop() {
    }

    @Override
    protected final void onReset() {
        super.onReset();
    }

    @Override
    protected final boolean onUpdate() {
        // Waits with no timeout; an interrupt is swallowed and the wait goes on.
        synchronized (lock) {
            while (!frameReady) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return frameReady;
    }
}
