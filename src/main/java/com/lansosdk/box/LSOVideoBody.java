/*
 * Probes a video once at construction and copies its stream facts into public fields; a file that
 * fails the probe or has no video stream throws.
 */
package com.lansosdk.box;

/**
 * Stream facts of one video joined by {@link DrawPadConcatVideoRunnable}.
 */
public class LSOVideoBody {

    public final String videoPath;
    public int width;
    public int height;
    public float rotateAngle;
    public float frameRate;
    public boolean hasAudio;
    public float vDurationS;
    public float aDurationS;

    public LSOVideoBody(String path) throws Exception {
        BoxMediaInfo info = new BoxMediaInfo(path);
        if (!info.prepare() || !info.hasVideo()) {
            throw new LSOFileNotSupportException("not a video file: " + path);
        }
        this.videoPath = path;
        this.width = info.vWidth;
        this.height = info.vHeight;
        this.rotateAngle = info.vRotateAngle;
        this.frameRate = info.vFrameRate;
        this.hasAudio = info.hasAudio();
        this.vDurationS = info.vDuration;
        this.aDurationS = info.aDuration;
    }

    public float getDurationS() {
        // The audio length counts only when there is audio: video 10.0 s and audio 10.2 s give
        // 10.2 s.
        return hasAudio ? Math.max(vDurationS, aDurationS) : vDurationS;
    }
}
