/*
 * Mutable holder pairing a playback percentage with a position; both start at zero and are set
 * independently, with no link between them.
 */
package com.dalmeren.text.voice;

public class PlaybackProgress {

    private double percent;

    private int position;

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public double getPercent() {
        return percent;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
