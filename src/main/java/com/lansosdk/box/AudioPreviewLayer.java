package com.lansosdk.box;

/**
 * A sound heard in the preview of a concat draw pad, between two times of the timeline.
 */
public class AudioPreviewLayer {

    private final AudioPlayer player;
    private final long cutStartUs;
    private long timelineStartUs;
    private long timelineEndUs = Long.MAX_VALUE;
    private boolean paused;

    public AudioPreviewLayer(String path, long cutStartUs, long cutEndUs) {
        this.player = new AudioPlayer(path, cutEndUs);
        this.cutStartUs = Math.max(0, cutStartUs);
        player.prepare();
    }

    public void setTimelineRange(long startUs, long endUs) {
        timelineStartUs = startUs;
        timelineEndUs = endUs;
    }

    /** Whether the sound is heard at a timeline time. */
    public boolean isInRange(long timeUs) {
        // The range is half-open, so the end time itself is outside it.
        return timeUs >= timelineStartUs && timeUs < timelineEndUs;
    }

    /** Follows the playing timeline: plays inside the range, stops outside it. */
    public void updateTime(long timeUs) {
        if (paused || !isInRange(timeUs)) {
            player.pause();
        } else if (!player.isPlaying()) {
            // The file position is the cut start plus the time into the range. With a cut start of
            // 2 s, a range from 10 s and a time of 11 s, it plays from 3 s.
            player.seekTo(cutStartUs + timeUs - timelineStartUs);
            player.play();
        }
    }

    /** Follows a seek of the timeline: moves the sound without starting it. */
    public void processTime(long timeUs) {
        player.pause();
        if (isInRange(timeUs)) {
            player.seekTo(cutStartUs + timeUs - timelineStartUs);
        }
    }

    public void setPaused(boolean value) {
        paused = value;
        if (value) {
            player.pause();
        }
    }

    public void pause() {
        player.pause();
    }

    public void resetValue() {
        player.pause();
        // Back to the start of the cut, paused.
        player.seekTo(cutStartUs);
    }

    public void release() {
        player.release();
    }
}
