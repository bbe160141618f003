package com.lansosdk.LanSongAe;

import com.lansosdk.box.LSOScaleType;

/**
 * Times are in microseconds. An endTimeUs of Long.MAX_VALUE means there is no end limit by
 * default.
 */
public class LSOAEVideoSetting {
    /**
     * Start time of the animation, in microseconds.
     */
    public long startTimeUs = 0;
    /**
     * End time of the animation, in microseconds.
     */
    public long endTimeUs = Long.MAX_VALUE;

    /**
     * Whether animation is played in a loop or not. The default is true, and the animation is played in a loop.
     */
    public boolean looping = true;

    public LSOAEVideoSetting() {
        LSOScaleType scaleType = LSOScaleType.NONE;
    }

    @Override
    public String toString() {

        return "startTimeUs :" + startTimeUs + "endTimeUs: " + endTimeUs + " isLooping:" + looping;
    }
}
