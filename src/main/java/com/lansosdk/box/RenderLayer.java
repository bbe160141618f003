package com.lansosdk.box;

import android.opengl.Matrix;

/**
 * 该类继承Layer.主要用于获取bitmap使用.
 */
public final class RenderLayer extends Layer {
    /**
     * Layer that draws fed YUV frames through an OffscreenTarget2, then draws that texture as a
     * full-layer sprite.
     */
    private final QuadVertices quad = new QuadVertices(GlConstants.FULL_RECTANGLE);
    private final Object lock = new Object();
    private float[] projectionMatrix = new float[16];
    private volatile boolean waiting = false;

    private int fboWidth = 0;
    private int fboHeight = 0;
    private OffscreenTarget2 frameBuffer = null;

    public RenderLayer(int sourceWidth, int sourceHeight, int targetWidth, int targetHeigth, DrawPadUpdateMode mode) {
        super(targetWidth, targetHeigth, null, mode);

        this.spriteTransform = new SpriteTransform(this.quad);
        this.inputWidth = sourceWidth;
        this.inputHeight = sourceHeight;
        // The source size becomes the OffscreenTarget2 input size; the layer size becomes its FBO
        // size.
        fboWidth = sourceWidth;
        fboHeight = sourceHeight;
    }

    protected void prepare() {
        onSizeChanged();
    }

    public void feedFrame(byte[] data, int rotation, boolean isYvReverse) {
        if (frameBuffer != null) {
            frameBuffer.feedData(data, rotation, isYvReverse);
        }
    }

    @Override
    protected int onSizeChanged() {
        super.onSizeChanged();
        if (layerWidth > 0 && layerHeight > 0) {
            // The projection maps pixel coordinates, 0..width by 0..height, to the layer.
            Matrix.orthoM(this.projectionMatrix, 0, 0f, (float) (layerWidth), 0.0f, (float) (layerHeight), -1.0f, 1.0f);
            // Centred and sized to the layer, so the sprite covers it fully.
            spriteTransform.setPosition(layerWidth / 2.0f, layerHeight / 2.0f);
            spriteTransform.setSize(layerWidth, layerHeight);
            // Built only for a positive layer size. onBegin needs it, while feedFrame skips
            // silently without it.
            frameBuffer = new OffscreenTarget2(layerWidth, layerHeight,fboWidth,fboHeight);
        }
        markPrepared();
        return 0;
    }

    @Override
    protected void onBegin() {
        // The FBO is rendered before the texture id is set, so the frame drawn below is the latest
        // one fed.
        frameBuffer.render();
        setTextureId(frameBuffer.getTextureId());
        super.onBegin();
    }

    @Override
    protected void onDrawFrame() {
        if (isVisible()) {
            this.spriteTransform.draw(textureId, this.projectionMatrix, getDrawMode());
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
    }

    @Override
    protected void onAttach() {
        super.onAttach();
    }

    @Override
    protected void onDetach() {
        super.onDetach();
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    @Override
    protected void onEnd() {
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }

    @Override
    protected boolean awaitFrame() {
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
