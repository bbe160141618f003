/*
 * Draws an AE composition asset as a layer. Each frame it asks the asset for the image at the
 * layer's local time, turns the bytes into a texture, runs the layer effects on it and draws the
 * result over the whole pad. RGBA sources are uploaded into a reused texture id, while YUV sources
 * go through a RenderFramebuffer that produces the texture. initEffect sets up the matrix,
 * transform and converter, then wakes a thread blocked in onUpdate through the shared lock.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

import java.nio.ByteBuffer;

/**
 * AE合成素材(LSOAeCompositionAsset)对应的图层.
 * <p>
 * 按当前时间从素材读取一帧RGBA或YUV数据, 转为纹理后绘制到DrawPad中.
 */
public class LSOAECompositionLayer extends Layer {
    private LSOAeCompositionAsset aeAsset;
    private final QuadVertices asset = new QuadVertices(GlConstants.ORIENTATION_NORMAL);
    private final Object lock = new Object();
    private float[] mvpMatrix = new float[16];
    /**
     * Set only by initEffect and cleared at the start of each onUpdate, both under lock.
     */
    private volatile boolean frameReady = false;
    private RenderFramebuffer resizeFilter = null;
    private long startTimeUs = 0;
    /**
     * Long.MAX_VALUE leaves the end open until setTimeRange is called.
     */
    private long endTimeUs = Long.MAX_VALUE;
    /**
     * Holds -1 until the first RGBA upload; after that it holds the id returned by the previous
     * upload, which is passed back in for reuse.
     */
    private int textureId = -1;
    private boolean pending = false;
    private boolean useRgbaSource = false;
    private byte[] yuvBuffer;
    private byte[] rgbaBuffer;


    public LSOAECompositionLayer(LSOAeCompositionAsset asset, int padWidth, int padHeight) {
        super(padWidth, padHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
        aeAsset = asset;
        useRgbaSource = aeAsset.isRgbaMode();
        if (useRgbaSource) {
            LSOLog.d("LSOAECompositionLayer get frame from rgba");
            // One byte per channel, so a 640x480 asset needs 640*480*4 = 1,228,800 bytes; the YUV
            // branch needs 640*480*3/2 = 460,800 bytes.
            this.rgbaBuffer = new byte[aeAsset.getWidth() * aeAsset.getHeight() * 4];
        } else {
            this.yuvBuffer = new byte[aeAsset.getWidth() * aeAsset.getHeight() * 3 / 2];
        }
        transform = new SpriteTransform(this.asset);
        this.layerWidth = aeAsset.getWidth();
        this.layerHeight = aeAsset.getHeight();
    }

    /**
     * 判断当前帧的时间, 是否在设置的时间范围内.
     */
    private boolean isFrameInRange() {
        return (currentTimeUs >= startTimeUs) && (currentTimeUs <= endTimeUs);
    }

    /**
     * 设置AE layer的开始, 结束时间. 绘制时检查帧时间是否在范围内.
     */
    protected final void setTimeRange(long startTimeUs, long endTimeUs) {
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }

    @Override
    protected final int initEffect() {
        super.initEffect();
        // Pad-space projection with the origin at bottom-left. The transform is then centred and
        // scaled to the full pad, so a 720x1280 pad gives a translation of 360, 640.
        Matrix.orthoM(mvpMatrix, 0, 0, padWidth, 0, padHeight, -1.0F, 1.0F);
        float viewWidth = padWidth / 2.0f;
        float viewHeight = padHeight / 2.0f;
        transform.setTranslation(viewWidth, viewHeight);
        transform.setScale(padWidth, padHeight);

        if (!useRgbaSource) {
            // Only YUV data needs the converter; with RGBA sources resizeFilter stays null and
            // drawFrame takes the direct upload path.
            resizeFilter = new RenderFramebuffer(padWidth, padHeight, layerWidth, layerHeight, true);
        }

        setScaledToPadSize();
        applyPendingState();

        // Tells a thread waiting in onUpdate that setup is done.
        synchronized (lock) {
            frameReady = true;
            lock.notify();
        }
        return 0;
    }

    @Override
    protected final void drawFrame() {
        if (!isFrameInRange()) return;

        // Frame time is measured from the range start: with a start of 2,000,000 and a current
        // time of 2,500,000, the asset is asked for 500,000.
        long frameTimeUs = currentTimeUs - startTimeUs;

        boolean getSuccess;

        byte[] frameData = useRgbaSource ? rgbaBuffer : yuvBuffer;

        getSuccess = aeAsset.getFrame(frameData, frameTimeUs);

        // 读取失败时最多重试20次, 帧时间已超出素材结尾则不再重试.
        int repeatCount;
        for (repeatCount = 0; !getSuccess && repeatCount < 20 && !aeAsset.isPastEnd(frameTimeUs); repeatCount++) {
            getSuccess = aeAsset.getFrame(frameData, frameTimeUs);
            // Each retry sleeps 10 ms, so a failing frame can delay drawing by about 200 ms.
            EncodeUtil.sleepMillis(10);
        }
        // Even on failure the buffer is still converted and drawn, using whatever bytes it holds
        // from earlier reads.
        if (!getSuccess) {
            LSOLog.e("LSOAECompositionLayer get frame data error. repeat: " + repeatCount + " getUs:" + frameTimeUs);
        }
        if (resizeFilter != null) {
            resizeFilter.feedFrame(frameData, false, true);
            resizeFilter.draw();
            applyEffects(resizeFilter.getTextureId());
        } else {
            textureId = GlHelper.loadBufferTexture(ByteBuffer.wrap(frameData), layerWidth, layerHeight, textureId);
            applyEffects(textureId);
        }
        super.drawFrame();
    }

    @Override
    protected final void onDraw() {
        if (!isFrameInRange()) return;
        if (isVisibleAt()) {
            transform.drawTexture(effectRenderer, mvpMatrix, getDrawValue());
        }
    }

    @Override
    protected final void release() {
        super.release();
        aeAsset = null;
        if (resizeFilter != null) {
            resizeFilter.release();
            resizeFilter = null;
        }
    }


    @Override
    protected final void onInit() {
    }


    @Override
    protected final boolean onUpdate() {
        // Clears the flag, then waits up to 500 ms. It returns true only if initEffect runs during
        // this wait, and false on timeout or interruption.
        synchronized (lock) {
            frameReady = false;
            try {
                lock.wait(500);
            } catch (Exception e1) {
            }
        }
        return frameReady;
    }

    @Override
    protected final void prepareTransform() {
        super.prepareTransform();
    }

    @Override
    protected final void finishTransform() {
        super.finishTransform();
    }

    @Override
    protected final void onReset() {
        super.onReset();
    }

    @Override
    protected final boolean canUpdate() {
        return true;
    }

    @Override
    protected final boolean canDraw() {
        return true;
    }


}
