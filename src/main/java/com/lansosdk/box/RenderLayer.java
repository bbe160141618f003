/*
 * A Layer that draws frames pushed in through feedFrame. initEffect sets an orthographic
 * projection over the layer size, centers and scales the quad to that size, and creates an
 * OffscreenTarget2. drawFrame renders the latest frame into that target and applies the layer
 * effects to its texture, then onDraw draws the result when visible. prepare must run before
 * feedFrame, because frames are dropped while frameBuffer is null.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

/**
 * 该类继承Layer.主要用于获取bitmap使用.
 */
public final class RenderLayer extends Layer {
    private final QuadVertices quad = new QuadVertices(GlConstants.FULL_RECTANGLE);
    private final Object lock = new Object();
    private float[] projectionMatrix = new float[16];
    private volatile boolean waiting = false;

    private int fboWidth = 0;
    private int fboHeight = 0;
    private OffscreenTarget2 frameBuffer = null;

    public RenderLayer(int sourceWidth, int sourceHeight, int targetWidth, int targetHeigth, DrawPadUpdateMode mode) {
        super(targetWidth, targetHeigth, null, mode);

        this.transform = new SpriteTransform(this.quad);
        // Layer and framebuffer sizes both take the source size. The target size goes only to the
        // Layer constructor.
        this.layerWidth = sourceWidth;
        this.layerHeight = sourceHeight;
        fboWidth = sourceWidth;
        fboHeight = sourceHeight;
    }

    protected void prepare() {
        initEffect();
    }

    public void feedFrame(byte[] data, int rotation, boolean isYvReverse) {
        if (frameBuffer != null) {
            frameBuffer.feedData(data, rotation, isYvReverse);
        }
    }

    @Override
    protected int initEffect() {
        super.initEffect();
        if (layerWidth > 0 && layerHeight > 0) {
            // The projection spans 0..layerWidth by 0..layerHeight, and the quad is centered and
            // scaled to fill it. For 640x480 the center is (320, 240) and the scale is 640x480.
            Matrix.orthoM(this.projectionMatrix, 0, 0f, (float) (layerWidth), 0.0f, (float) (layerHeight), -1.0f, 1.0f);
            transform.setTranslation(layerWidth / 2.0f, layerHeight / 2.0f);
            transform.setScale(layerWidth, layerHeight);
            frameBuffer = new OffscreenTarget2(layerWidth, layerHeight,fboWidth,fboHeight);
        }
        sendAvailable();
        return 0;
    }

    @Override
    protected void drawFrame() {
        // Needs frameBuffer, which exists only if initEffect ran with positive layer sizes.
        frameBuffer.render();
        applyEffects(frameBuffer.getTextureId());
        super.drawFrame();
    }

    @Override
    protected void onDraw() {
        if (isVisibleAt()) {
            this.transform.drawTexture(effectRenderer, this.projectionMatrix, getDrawValue());
        }
    }

    @Override
    protected void release() {
        super.release();
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
    }

    @Override
    protected void prepareTransform() {
        super.prepareTransform();
    }

    @Override
    protected void finishTransform() {
        super.finishTransform();
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected boolean canUpdate() {
        return true;
    }

    @Override
    protected boolean canDraw() {
        return true;
    }

    /**
     * Waits on lock in an endless loop that ignores interrupts, so a thread entering here does not
     * come back.
     */
    @Override
    protected boolean onUpdate() {
        synchronized (lock) {
            waiting = false;
            while (true) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
