/*
 * Layer that decodes a VideoSliceSource and draws its frames as a texture. The constructor reads
 * size, rotation and duration from a VideoDecoder. On the first onDraw it builds an
 * OffscreenTarget2 and a YUV buffer, and each onDraw then reads the frame for the layer's local
 * time, uploads it and hands the texture id to BaseLayer. onDestroy releases the target, the
 * decoder and the registry entry for the slice tag.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public final class VideoDecodeLayer extends BaseLayer {
    private VideoDecoder decoder;
    private String videoPath;
    private OffscreenTarget2 renderer;
    private byte[] yuvBuffer;
    private int rotation;
    private boolean frameUploaded;
    private VideoSliceSource videoSource;
    private Object frameLock;
    /**
     * Set and notified by prepare, under frameLock.
     */
    private volatile boolean frameAvailable;
    /**
     * Starts at 1.0 and is what getAlpha returns.
     */
    private float speed;
    private boolean paused;
    private int pendingFrames;
    private MaskBlendFramebuffer clock;
    private AtomicBoolean frameReadyFlag;

    public VideoDecodeLayer(VideoSliceSource source) {
        super(1);

        this.frameLock = new Object();

        this.speed = 1.0F;
        this.pendingFrames = 0;
        this.frameReadyFlag = new AtomicBoolean(false);
        this.decoder = new VideoDecoder(source);
        this.videoSource = source;
        this.videoPath = source.sliceTag;

        // width*height*3/2 bytes for one YUV frame, for example 1280x720 gives 1,382,400; onDraw
        // allocates it again at first use.
        this.yuvBuffer = new byte[this.decoder.info.getWidth() * this.decoder.info
                .getHeight() * 3 / 2];
        this.rotation = this.decoder.getRotation();
        this.setAsset(source.sliceTag, this.decoder.info.getDisplayWidth(), this.decoder.info
                .getDisplayHeight(), this.decoder.getDurationUs());
        this.durationUs = this.decoder.getDurationUs();
        this.clock = new MaskBlendFramebuffer();
    }

    @Override
    protected final int prepare() {
        super.prepare();
        this.applyScaleType(LSOScaleType.VIDEO_SCALE_TYPE);
        synchronized (this.frameLock) {
            this.frameAvailable = true;
            this.frameLock.notify();
        }
        return 0;

    }

    @Override
    protected final String getAudioPath() {
        if (this.decoder != null) {
            return this.decoder.getPath();
        }
        return null;
    }

    protected final VideoSliceSource getVideoSource() {
        return videoSource;
    }

    @Override
    protected final void onPrepare() {
        if (this.decoder != null) {
            this.decoder.prepare();
        }
    }

    @Override
    protected final void onRelease() {
        super.onRelease();
        if (this.decoder != null) {
            this.decoder.prepare();
        }
    }

    @Override
    protected final void onStart() {
        this.paused = true;
        if (this.decoder != null) {
            this.decoder.pause();
        }
    }

    @Override
    protected final void onStop() {
        this.paused = false;
        if (this.decoder != null) {
            this.decoder.resume();
        }
    }

    /**
     * Releases the offscreen target, the decoder and this path's registry entry. The decoder is
     * null afterwards, so the null-checked methods skip it.
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (this.renderer != null) {
            this.renderer.release();
            this.renderer = null;
        }
        if (this.decoder != null) {
            this.decoder.release();
            this.decoder = null;
        }
        AeResourceRegistry.getInstance().release(this.videoPath);
    }

    @Override
    public final float getAlpha() {
        return this.speed;
    }

    @Override
    protected final void onDraw() {
        // On the first draw the target maps the decoded size to the asset size, and the buffer is
        // filled with neutral chroma so it holds a defined picture before the first decode;
        // frameUploaded false is passed to the first readFrame.
        if (this.renderer == null) {
            int width = this.decoder.info.getWidth();
            int height = this.decoder.info.getHeight();
            this.renderer = new OffscreenTarget2(this.assetWidth, this.assetHeight, width, height);
            this.yuvBuffer = EncodeUtil.allocByteArray(width * height * 3 / 2);
            EncodeUtil.fillNeutralChroma(this.yuvBuffer, width, height);
            this.frameUploaded = false;
        }

        // Local time in the clip: for example pts 5,000,000 us with start 2,000,000 us reads the
        // frame at 3,000,000 us.
        long currentTime = this.ptsUs - this.startTimeUs;
        this.decoder.readFrame(currentTime, this.yuvBuffer, this.frameUploaded);

        // Rotation is passed as 360 minus the decoder rotation, so 90 becomes 270 and 0 becomes
        // 360.
        this.renderer.feedData(this.yuvBuffer, 360 - this.rotation, true);
        this.renderer.render();
        this.frameUploaded = true;
        this.setTextureId(this.renderer.getTextureId());
        this.frameReadyFlag.set(true);
        super.onDraw();
    }
}
