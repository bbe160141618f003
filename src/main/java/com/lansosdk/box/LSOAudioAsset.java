/*
 * Wraps an audio source that is probed once at construction; a file that fails the probe or has no
 * audio stream is rejected with an exception.
 */
package com.lansosdk.box;

/**
 * An audio file (or a video file's sound) used as an asset.
 */
public class LSOAudioAsset extends LSOAsset {

    private final String audioPath;
    private final BoxMediaInfo mediaInfo;

    public LSOAudioAsset(String path) throws Exception {
        this.audioPath = path;
        this.mediaInfo = new BoxMediaInfo(path);
        if (!mediaInfo.prepare() || !mediaInfo.hasAudio()) {
            throw new LSOFileNotSupportException("no audio in: " + path);
        }
    }

    public String getAudioPath() {
        return audioPath;
    }

    public long getDurationUs() {
        // Seconds to microseconds, truncated: 2.5 gives 2500000.
        return (long) (mediaInfo.aDuration * 1000000L);
    }
}
