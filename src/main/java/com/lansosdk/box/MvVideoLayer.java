package com.lansosdk.box;

import java.nio.ByteBuffer;

/**
 * The MV layer of an Aex composition: a colour video with its mask video (alpha), looping over
 * the composition, drawn from {@link LSOMVAsset} frames.
 */
public final class MvVideoLayer extends BaseLayer {

    private final LSOMVAsset asset;
    private final byte[] frameBuffer;
    private int textureId = -1;
    private boolean looping = true;
    private float audioVolume = 1.0f;

    public MvVideoLayer(LSOMVAsset asset) {
        super(5);
        this.asset = asset;
        // Holds one RGBA frame: width × height × 4 bytes.
        this.frameBuffer = new byte[asset.getWidth() * asset.getHeight() * 4];
        setAsset(asset.getColorPath(), asset.getWidth(), asset.getHeight(), asset.getMediaDurationUs());
    }

    @Override
    protected int prepare() {
        super.prepare();
        // Blocks until the asset is ready, before the scale type is applied.
        asset.waitUntilReady();
        applyScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
        return 0;
    }

    /** The MV's time for the layer's time, wrapped while looping. */
    long frameTimeUs() {
        long t = ptsUs - startTimeUs;
        long dur = asset.getMediaDurationUs();
        // For example, with a duration of 3,000,000 µs, t = 7,500,000 wraps to 1,500,000. t equal
        // to the duration is not wrapped, and a time before the start clamps to 0.
        if (looping && dur > 0 && t > dur) {
            t %= dur;
        }
        return Math.max(0, t);
    }

    @Override
    protected void onDraw() {
        asset.readFrameAt(frameTimeUs(), frameBuffer);
        // The previous texture id is passed back each frame.
        textureId = GlHelper.loadBufferTexture(ByteBuffer.wrap(frameBuffer), asset.getWidth(), asset.getHeight(), textureId);
        setTextureId(textureId);
        super.onDraw();
    }

    @Override
    protected String getAudioPath() {
        // Null when the MV has no audio track.
        return asset.hasAudioTrack() ? asset.getAudioPath() : null;
    }

    /** The MV's sound volume. */
    @Override
    public float getAlpha() {
        return audioVolume;
    }

    public void setAudioVolume(float volume) {
        audioVolume = volume;
    }

    public void setLooping(boolean value) {
        looping = value;
    }

    /** Whether the MV (and its sound) loops over the composition. */
    @Override
    protected boolean isFinished() {
        return looping;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With -1, the next load starts without a previous texture.
        textureId = -1;
    }
}
