package com.lansosdk.box;

/**
 * Cut range, overlap and volume of one video in a concat draw pad.
 */
public class LSOVideoOption2 {

    public long cutStartUS = 0;
    /** 0 or less: to the end of the file */
    public long cutEndUS = 0;
    /** how long this video overlaps the previous one */
    public long overLapTimeUS = 0;
    public float audioVolume = 1.0f;

    public void setCutDuration(long startUs, long endUs) {
        // The start is clamped to 0 or more; the end is kept as it is, so 0 or less still means to
        // the end of the file.
        this.cutStartUS = Math.max(0, startUs);
        this.cutEndUS = endUs;
    }

    public boolean isAudioAvaiable() {
        // Audio counts as present only when the volume is above zero.
        return audioVolume > 0;
    }
}
