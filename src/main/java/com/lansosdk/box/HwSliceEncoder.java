// Device stand-in: the hardware (MediaCodec) slicing path. Without a device decoder it slices the
// video the same way as the software path (FrameSliceSaver, frames through ffmpeg).
package com.lansosdk.box;

import java.util.List;

/**
 * Slices a video for a composition (hardware path).
 */
public class HwSliceEncoder {

    private final LSOVideoAsset asset;
    private final FrameSliceSaver saver;

    public HwSliceEncoder(LSOVideoAsset asset) {
        this.asset = asset;
        // Every method below forwards to this software saver, reading asset.path.
        this.saver = new FrameSliceSaver(asset, asset.path);
    }

    public int getWidth() {
        return asset.mediaInfo.vWidth;
    }

    public int getHeight() {
        return asset.mediaInfo.vHeight;
    }

    public boolean isFinished() {
        return saver.isFinished();
    }

    public long getEncodedDurationUs() {
        // The encoded length is the pts of the last decoded frame, in microseconds.
        return saver.getLastDecodePtsUs();
    }

    public boolean hasEncodedFrames() {
        return saver.hasEncodedFrames();
    }

    public List getBitmaps() {
        return saver.getBitmaps();
    }

    public void setProgressListener(ProgressCancelCheck listener) {
        saver.setProgressListener(listener);
    }

    public void decodeSlices(EglCore sharedEgl) {
        saver.decodeSlices();
    }

    public int writeFrame(byte[] data, long pts, int frameIndex) {
        // Returns whatever the saver returns for the frame.
        return saver.writeFrame(data, pts, frameIndex);
    }

    public void setTag(String tag) {
        saver.setTag(tag);
    }

    public void release() {
        saver.release();
    }
}
