/*
 * Plays one video clip from a VideoSliceSource as a layer. A VideoDecoder writes the frame for the
 * current composition time into a byte buffer, and an OffscreenTarget2 turns it into a texture for
 * the base layer. The render handshake matches the image-list layer, but the wait uses a 500 ms
 * timeout. The layer callbacks drive the decoder's life: onLayerReady prepares it, onEnter
 * resumes, onExit pauses, onDisplayEnd resets, and resetRendering releases the target, the decoder
 * and the registry entry. Cut, speed, reverse, volume and tag are passed on to the decoder, and
 * cut and speed also change layerDurationUs and call notifyListener().
 */
package com.lansosdk.box;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LSOConcatVideoLayer extends LSOLayer {
    private VideoDecoder videoDecoder;
    private float audioVolume = 1.0f;

    private Object readyLock = new Object();
    private volatile boolean ready = false;
    private OffscreenTarget2 frameTarget = null;
    private byte[] pixelBuffer = null;
    private boolean renderInit = false;
    private boolean paused = false;
    private MaskBlendFramebuffer timeline;
    private int videoRotation;
    private int reserved = 0;
    private String videoPath;
    private VideoSliceSource videoMaterial;
    private AtomicBoolean frameReady = new AtomicBoolean(false);

    public LSOConcatVideoLayer(VideoSliceSource mat) {
        super(1);
        videoDecoder = new VideoDecoder(mat);
        videoMaterial = mat;
        videoPath = mat.sliceTag;
        // Width times height times 3/2 bytes is the size of a 4:2:0 YUV frame, e.g. 1280x720 gives
        // 1382400 bytes.
        pixelBuffer = new byte[(videoDecoder.info.getWidth() * videoDecoder.info.getHeight() * 3) / 2];
        videoRotation = videoDecoder.getRotation();

        setAsset(mat.sliceTag,
                videoDecoder.info.getDisplayWidth(),
                videoDecoder.info.getDisplayHeight(),
                videoDecoder.getDurationUs());

        // The layer starts as long as the whole decoded clip; cut and speed change it later.
        layerDurationUs = videoDecoder.getDurationUs();

        timeline = new MaskBlendFramebuffer();
    }

    @Override
    protected final int render() {
        super.render();

        setScaleType(LSOScaleType.VIDEO_SCALE_TYPE);
        synchronized (readyLock) {
            ready = true;
            readyLock.notify();
            return 0;
        }
    }

    @Override
    protected final boolean canRender() {
        synchronized (readyLock) {
            ready = false;
            while (ready != true) {
                try {
                    // The wait times out every 500 ms, but the loop keeps waiting until render()
                    // sets the flag, so the timeout only makes it check again.
                    readyLock.wait(500);
                } catch (InterruptedException ie) {

                }
            }
        }
        return ready;
    }

    @Override
    protected final void applyEffects() {
        // The target is built on the first frame and the buffer reallocated with neutral chroma,
        // so nothing is shown in colour before the decoder fills it.
        if (frameTarget == null) {
            int extractWidth = videoDecoder.info.getWidth();
            int extractHeight = videoDecoder.info.getHeight();

            frameTarget = new OffscreenTarget2(assetWidth, assetHeight, extractWidth, extractHeight);
            pixelBuffer = EncodeUtil.allocByteArray((extractWidth * extractHeight * 3) / 2);
            EncodeUtil.fillNeutralChroma(pixelBuffer, extractWidth, extractHeight);
            renderInit = false;
        }
        long time = currentTimeUs - startTimeOfComp;
        // renderInit is false only for the first read after the target is created, and the decoder
        // is told so.
        videoDecoder.readFrame(time, pixelBuffer, renderInit);

        // The frame is turned opposite to the decoder's rotation, e.g. 90 degrees gives 270.
        frameTarget.feedData(pixelBuffer, 360 - videoRotation, true);
        frameTarget.render();

        renderInit = true;

        setRenderState(frameTarget.getTextureId());
        frameReady.set(true); // 设置有新的解码帧可用

        super.applyEffects();
    }


    @Override
    protected final void onLayerReady() {

        if (videoDecoder != null) {
            videoDecoder.prepare();
        }
    }


    @Override
    protected final void onEnter() {
        paused = true;
        if (videoDecoder != null) {
            videoDecoder.resume();
        }
    }


    @Override
    protected final void onExit() {
        paused = false;

        if (videoDecoder != null) {
            videoDecoder.pause();
        }
    }

    @Override
    protected final void onDisplayEnd() {
        super.onDisplayEnd();

        if (videoDecoder != null) {
            videoDecoder.reset();
        }
    }


    @Override
    protected final void resetRendering() {
        super.resetRendering();

        if (frameTarget != null) {
            frameTarget.release();
            frameTarget = null;
        }
        if (videoDecoder != null) {
            videoDecoder.release();
            videoDecoder = null;
        }

        // The registry entry is released under the slice tag that was saved as videoPath at
        // construction.
        AeResourceRegistry.getInstance().release(videoPath);
    }

    protected final VideoSliceSource getVideoSliceSource() {
        return videoMaterial;
    }

    /** The file whose sound goes into the export mix. */
    @Override
    protected final String getExtraInfo() {
        return videoDecoder != null ? videoDecoder.getPath() : null;
    }

    @Override
    public float getAudioVolume() {
        return audioVolume;
    }

    public long getCutEndTimeUs() {
        // Returns 0 once resetRendering has released the decoder.
        return videoDecoder != null ? videoDecoder.getCutEndUs() : 0;
    }

    public long getCutStartTimeUs() {
        return videoDecoder != null ? videoDecoder.getCutStartUs() : 0;
    }

    // 获取素材的缩略图列表
    public List getThumbnailList() {
        return videoMaterial != null ? videoMaterial.getSlices() : null;
    }

    public float getVideoSpeed() {
        return videoDecoder != null ? videoDecoder.speed : 1.0f;
    }

    public boolean isVideoReverse() {
        return videoDecoder != null && videoDecoder.reverse.get();
    }

    @Override
    public void setAudioVolume(float audioVolume) {
        this.audioVolume = audioVolume;
        if (videoDecoder != null) {
            videoDecoder.setVolume(audioVolume);
        }
    }

    public void setCutDuration(long startTimeUs, long endTimeUs) {
        if (videoDecoder != null) {
            videoDecoder.setCut(startTimeUs, endTimeUs);
        }

        // The end is capped at the asset length only for this check; if the capped end is not
        // after the start, the layer length and listeners are left as they were, though the
        // decoder already has the new cut.
        long duration = endTimeUs > assetDurationUs ? assetDurationUs : endTimeUs;
        if (duration > startTimeUs) {
            layerDurationUs = endTimeUs - startTimeUs;
            notifyListener();
        }
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;

        if (videoDecoder != null) {
            videoDecoder.setTag(tag);
        }
    }

    public void setVideoReverse(boolean reverse) {
        if (videoDecoder != null) {
            videoDecoder.setReverse(reverse);
        }
    }

    public void setVideoSpeed(float speed) {
        // Speed changes are refused until the source reports that its encoding is done.
        if (videoMaterial != null && !videoMaterial.isEncodeDone()) {
            LSOLog.e("video layer set video speed error. video compress not finish.");
            return;
        }

        // Accepted speeds are 0.1 to 10 inclusive; anything else is logged and ignored.
        if (!(speed >= 0.1f && speed <= 10.0f)) {
            LSOLog.e(
                    "VideoLayer  set play speed error. range is 0.1---100.0f");
            return;
        }

        float oldSpeed = getVideoSpeed();
        if (videoDecoder != null) {
            videoDecoder.setSpeed(speed);
        }
        // Rescales from the previous speed, so the length follows the absolute speed: 10 s at speed
        // 2.0 becomes 5 s, and a later 1.0 restores 10 s.
        layerDurationUs = (long) (layerDurationUs * oldSpeed / speed);
        notifyListener();
    }

    public void setVideoSpeedAtCompTimeUs(float speed, long compTimeUs) {
    }
}
