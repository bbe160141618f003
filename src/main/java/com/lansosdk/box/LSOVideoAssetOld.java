package com.lansosdk.box;

/**
 * A video file used by the older concat draw pads ({@link VideoConcatLayer}).
 */
public class LSOVideoAssetOld extends LSOAsset {

    public final BoxMediaInfo mediaInfo;
    private final String videoPath;
    private boolean decoderStarted;

    public LSOVideoAssetOld(String path) throws Exception {
        this.videoPath = path;
        this.mediaInfo = new BoxMediaInfo(path);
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
        return mediaInfo.getDurationUs();
    }

    public boolean hasAudio() {
        return mediaInfo.hasAudio();
    }

    /** Marks the asset as in use by a layer; the layer's source does the decoding. */
    public void startDecoder() {
        decoderStarted = true;
    }

    public boolean isDecoderStarted() {
        return decoderStarted;
    }
}
