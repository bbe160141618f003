/*
 * Shows a gif as a layer. It probes the gif's size, frame rate and duration, then reads frames
 * from a GifFrameCache into one reused RGBA buffer and uploads them as a texture. render starts
 * the cache and resetRendering stops it.
 */
package com.lansosdk.box;

import java.nio.ByteBuffer;

/**
 * A gif shown in a composition; the frames come from {@link GifFrameCache}.
 */
public class LSOGifLayer extends LSOLayer {

    private final LSOGifAsset asset;
    private GifFrameCache frameCache;
    private byte[] pixelBuffer;
    private int textureId = -1;
    private int gifWidth;
    private int gifHeight;

    public LSOGifLayer(LSOGifAsset asset) {
        super(6);
        this.asset = asset;
        BoxMediaInfo info = new BoxMediaInfo(asset.filePath);
        long durationUs = 0;
        // 40000 us is 25 fps, the interval used when the probe fails or reports no frame rate.
        long frameIntervalUs = 40000;
        if (info.prepare()) {
            gifWidth = info.vWidth;
            gifHeight = info.vHeight;
            durationUs = info.getDurationUs();
            if (info.vFrameRate > 0) {
                frameIntervalUs = (long) (1e6f / info.vFrameRate);
            }
        }
        // A floor of 2 keeps the 4-bytes-per-pixel buffer from being empty: a failed probe gives 2
        // x 2 x 4 = 16 bytes.
        gifWidth = Math.max(gifWidth, 2);
        gifHeight = Math.max(gifHeight, 2);
        pixelBuffer = new byte[gifWidth * gifHeight * 4];
        frameCache = new GifFrameCache(asset.filePath, gifWidth, gifHeight, frameIntervalUs);
        setAsset(asset.filePath, gifWidth, gifHeight, durationUs);
    }

    @Override
    protected int render() {
        super.render();
        setScaleType(LSOScaleType.ORIGINAL);
        frameCache.start();
        return 0;
    }

    @Override
    protected boolean canRender() {
        return frameCache != null;
    }

    @Override
    protected void applyEffects() {
        long timeUs = currentTimeUs - startTimeOfComp;
        long last = frameCache.getLastPtsUs();
        // Once the cache has finished and knows its last frame time, the local time wraps so the
        // gif loops: last 990000 and local 2500000 give 2500000 % 990001 = 519998 us.
        if (frameCache.isFinished() && last > 0) {
            timeUs = timeUs % (last + 1);
        }
        if (frameCache.readFrame(pixelBuffer, timeUs)) {
            // The previous id is passed back and the returned id kept; when no frame is read, the
            // last texture is drawn again.
            textureId = GlHelper.loadBufferTexture(ByteBuffer.wrap(pixelBuffer), gifWidth, gifHeight, textureId);
        }
        setRenderState(textureId);
        super.applyEffects();
    }

    @Override
    protected void resetRendering() {
        super.resetRendering();
        frameCache.stop();
        textureId = -1;
    }

    public LSOGifAsset getAsset() {
        return asset;
    }
}
