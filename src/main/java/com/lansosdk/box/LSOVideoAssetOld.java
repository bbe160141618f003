package com.lansosdk.box;

/**
 * A video file used by the older concat draw pads ({@link VideoConcatLayer}).
 */
public class LSOVideoAssetOld extends LSOAsset {

    public final BoxMediaInfo mediaInfo;
    private final String videoPath;

    public LSOVideoAssetOld(String path) throws Exception {
        this.videoPath = path;
        this.mediaInfo = new BoxMediaInfo(path);
        // Throws unless the file parses and has a video stream.
        if (!mediaInfo.prepare() || !mediaInfo.hasVideo()) {
            throw new LSOFileNotSupportException("not a video file: " + path);
        }
    }

    @Override
    public boolean isVideoAsset() {
        return true;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getDurationUs() {
        // Read from the media info on each call.
        return mediaInfo.getDurationUs();
    }

    public boolean hasAudio() {
        return mediaInfo.hasAudio();
    }

    /** Nothing to start: the layer's source does the decoding. */
    public void startDecoder() {
    }
}
