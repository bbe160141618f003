/*
 * Keeps a sound's placement in the composition and its playback settings, and passes them on to an
 * AudioPlayer built from the probed file. Volume and mute are combined so that the player gets 0
 * while muted and the stored volume otherwise. While exporting, play() only clears the paused flag
 * and does not start the player. seekTo turns a composition time into a time inside the sound and
 * wraps it when looping.
 */
package com.lansosdk.box;

/**
 * A sound added to a composition: played in preview, mixed into the export.
 */
public class LSOAudioLayer {

    private final BoxMediaInfo info;
    private final AudioPlayer player;
    private long startTimeOfComp;
    private float volume = 1.0f;
    private boolean muted;
    private boolean looping;
    private boolean paused;
    private boolean exporting;

    public LSOAudioLayer(BoxMediaInfo info, boolean paused) {
        this.info = info;
        this.paused = paused;
        // The player gets the path and the duration in microseconds; initAudio prepares it as a
        // separate step.
        this.player = new AudioPlayer(info.filePath, (long) (info.aDuration * 1000000L));
    }

    /** Decodes the sound for preview. */
    public void initAudio() {
        player.prepare();
    }

    public String getFilePath() {
        return info.filePath;
    }

    public long getDurationUs() {
        return (long) (info.aDuration * 1000000L);
    }

    public long getStartTimeOfComp() {
        return startTimeOfComp;
    }

    public void setStartTimeOfComp(long startUs) {
        this.startTimeOfComp = Math.max(0, startUs);
    }

    public float getAudioVolume() {
        return volume;
    }

    public void setAudioVolume(float v) {
        volume = v;
        // The volume is stored even while muted, so unmuting restores it.
        player.setVolume(muted ? 0 : v);
    }

    public void setMuted(boolean m) {
        muted = m;
        player.setVolume(m ? 0 : volume);
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean loop) {
        looping = loop;
        player.setLooping(loop);
    }

    /** While exporting the composition mixes the sound itself, so preview stays quiet. */
    public void setExporting(boolean value) {
        exporting = value;
        if (value) {
            player.pause();
        }
    }

    public void play() {
        paused = false;
        if (!exporting) {
            player.play();
        }
    }

    public void pause() {
        paused = true;
        player.pause();
    }

    public boolean isPaused() {
        return paused;
    }

    /** Moves to a composition time: before the start, nothing plays. */
    public void seekTo(long compTimeUs) {
        // Example: start 2 s, duration 3 s, looping, composition time 9 s gives t = 7 s and a seek
        // to 1 s.
        long t = compTimeUs - startTimeOfComp;
        if (t < 0) {
            player.pause();
            player.seekTo(0);
        } else {
            long dur = getDurationUs();
            // The dur > 0 check avoids a modulo by zero when the probed duration is 0.
            player.seekTo(looping && dur > 0 ? t % dur : t);
        }
    }

    public void release() {
        player.release();
    }
}
