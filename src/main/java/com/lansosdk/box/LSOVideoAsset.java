package com.lansosdk.box;

/**
 * A video file used as an asset of a composition (concat layers, AE background video).
 */
public class LSOVideoAsset extends LSOAsset {

    public final String path;
    public final BoxMediaInfo mediaInfo;
    public final long durationUs;
    /** keep the decoded slices in the shared cache */
    public boolean cacheEnabled = true;
    /** decoded through the frame decoder instead of MediaCodec */
    public boolean softDecodeSupported = true;
    /** start time inside the file, used when {@link #useStartTime} is set */
    public long startTime;
    /**
     * Kept paired with startTime by setStartTime(); setting either field directly can break the
     * pair.
     */
    public boolean useStartTime;

    public LSOVideoAsset(String path) throws Exception {
        this.path = path;
        this.mediaInfo = new BoxMediaInfo(path);
        // Throws unless the file parses and has a video stream.
        if (!mediaInfo.prepare() || !mediaInfo.hasVideo()) {
            throw new LSOFileNotSupportException("not a video file: " + path);
        }
        // The duration is read once here; later reads return this value.
        this.durationUs = mediaInfo.getDurationUs();
    }

    @Override
    public boolean isVideoAsset() {
        return true;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return mediaInfo.getWidth();
    }

    public int getHeight() {
        return mediaInfo.getHeight();
    }

    public long getDurationUs() {
        return durationUs;
    }

    public boolean hasAudio() {
        return mediaInfo.hasAudio();
    }

    public void setStartTime(long startTimeUs) {
        this.startTime = startTimeUs;
        // A start of 0 or less is still stored, but turns useStartTime off.
        this.useStartTime = startTimeUs > 0;
    }
}
