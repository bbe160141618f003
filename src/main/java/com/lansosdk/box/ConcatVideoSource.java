package com.lansosdk.box;

import com.lansosdk.LanSongAe.decoder.FrameDecoder;

import java.nio.ByteBuffer;

/**
 * The frames of a video in a concat draw pad, within the cut range of its option, as a texture
 * for a time inside the layer. Frames come from {@link FrameDecoder} (RGBA).
 */
public class ConcatVideoSource {

    protected final LSOVideoAssetOld asset;
    protected final long cutStartUs;
    protected final long cutEndUs;
    private final int width;
    private final int height;
    private final byte[] rgba;
    private long handle;
    private long framePts = -1;
    private int textureId = -1;
    private boolean completed;
    private String tag;

    public ConcatVideoSource(LSOVideoAssetOld asset, LSOVideoOption2 option, int outWidth, int outHeight) {
        // Without an option the whole video is used; a cut end of 0 or less means up to the end.
        this(asset, option != null ? option.cutStartUS : 0,
                option != null && option.cutEndUS > 0 ? option.cutEndUS : asset.getDurationUs(), outWidth, outHeight);
    }

    protected ConcatVideoSource(LSOVideoAssetOld asset, long cutStartUs, long cutEndUs, int outWidth, int outHeight) {
        this.asset = asset;
        this.cutStartUs = Math.max(0, cutStartUs);
        // A cut end not after the start falls back to the duration, and any end is capped at it.
        // Start 2 s, end 1 s on a 10 s video gives 2 to 10 s.
        this.cutEndUs = Math.min(cutEndUs > this.cutStartUs ? cutEndUs : asset.getDurationUs(), asset.getDurationUs());
        this.width = asset.mediaInfo.vWidth;
        this.height = asset.mediaInfo.vHeight;
        // At least one byte, so a video with no reported size still has a buffer.
        this.rgba = new byte[Math.max(1, width * height * 4)];
    }

    public long getDurationUs() {
        return Math.max(0, cutEndUs - cutStartUs);
    }

    /** Texture of the frame at a time inside the layer (from the cut end when reverse). */
    public int getTexture(boolean reverse, long layerTimeUs) {
        // Clamped to the cut, so times past the end keep showing the range's last frame.
        long t = Math.max(0, Math.min(layerTimeUs, getDurationUs()));
        return textureAt(reverse ? cutEndUs - t : cutStartUs + t);
    }

    /** Reads frames up to the one shown at sourceUs, seeking when it lies behind or far ahead. */
    protected final int textureAt(long sourceUs) {
        // After complete() the last texture is returned without decoding.
        if (completed) {
            return textureId;
        }
        if (handle == 0) {
            handle = FrameDecoder.open(asset.getVideoPath());
            if (handle == 0) {
                return -1;
            }
        }
        // Frame length from the frame rate: 30 fps gives 33333 µs. A rate below 1 counts as 1.
        long frameUs = (long) (1000000 / Math.max(1f, asset.mediaInfo.vFrameRate));
        // Seeks on the first read, when going backwards, or when more than 1 s ahead; otherwise
        // frames are read on in order.
        if (framePts < 0 || sourceUs < framePts || sourceUs > framePts + 1000000) {
            framePts = FrameDecoder.readFrame(handle, sourceUs, rgba);
        }
        // Reads on until the next frame would start after sourceUs, so the held frame covers it. A
        // read error keeps the last frame.
        while (framePts >= 0 && framePts + frameUs <= sourceUs) {
            long pts = FrameDecoder.readFrame(handle, -1, rgba);
            if (pts < 0) {
                break;
            }
            framePts = pts;
        }
        // Uploads even when no new frame was read; rgba still holds the last one.
        textureId = GlHelper.loadBufferTexture(ByteBuffer.wrap(rgba), width, height, textureId);
        return textureId;
    }

    public long getFramePtsUs() {
        return framePts;
    }

    /** Starts again from the cut start on the next frame. */
    public void reset() {
        framePts = -1;
        completed = false;
    }

    /** The layer has finished: the last frame stays. */
    public void complete() {
        completed = true;
    }

    public void setTag(String t) {
        tag = t;
    }

    public String getTag() {
        return tag;
    }

    public void release() {
        if (handle != 0) {
            FrameDecoder.close(handle);
            handle = 0;
        }
        // Resetting framePts makes the next read seek again.
        framePts = -1;
    }
}
