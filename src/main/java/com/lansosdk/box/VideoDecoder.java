package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads the frames of a sliced video ({@link VideoSliceSource}) for a layer's time, applying the
 * layer's cut, speed and reverse settings.
 */
public class VideoDecoder {

    /** the stream sizes: raw (getWidth/getHeight) and shown (getDisplayWidth/getDisplayHeight) */
    public final VideoSliceSource info;
    /**
     * setSpeed keeps this above 0; toSourceTimeUs multiplies layer time by it.
     */
    public volatile float speed = 1.0f;
    public final AtomicBoolean reverse = new AtomicBoolean(false);

    private long cutStartUs = 0;
    private long cutEndUs;
    private float volume = 1.0f;
    /**
     * -1 means no previous frame; it goes back into encodeSlice. Changes to cut, direction or
     * state reset it.
     */
    private int lastIndex = -1;
    private boolean paused;
    private boolean prepared;
    private String tag;

    public VideoDecoder(VideoSliceSource source) {
        this.info = source;
        // Until setCut is called, the cut covers the whole slice.
        this.cutEndUs = source.getDurationUs();
    }

    public String getPath() {
        return info.mediaInfo != null ? info.mediaInfo.filePath : info.sliceTag;
    }

    public int getRotation() {
        return info.getRotation();
    }

    /** Length of the cut range, in source time. */
    public long getDurationUs() {
        // cutEndUs may lie past the slice's end, so the end is clipped to it and the length never
        // goes below 0.
        long end = Math.min(cutEndUs, info.getDurationUs());
        return Math.max(0, end - cutStartUs);
    }

    public long getCutStartUs() {
        return cutStartUs;
    }

    public long getCutEndUs() {
        return cutEndUs;
    }

    public void setCut(long startUs, long endUs) {
        cutStartUs = Math.max(0, startUs);
        // An end at or before the start means the slice's end. For example, setCut(2000000, 0)
        // cuts from 2 s to the end.
        cutEndUs = endUs > cutStartUs ? endUs : info.getDurationUs();
        lastIndex = -1;
    }

    public void setSpeed(float s) {
        // Zero and negative speeds are ignored and the previous speed stays.
        if (s > 0) {
            speed = s;
        }
    }

    public void setReverse(boolean r) {
        reverse.set(r);
        lastIndex = -1;
    }

    public void setVolume(float v) {
        volume = v;
    }

    public float getVolume() {
        return volume;
    }

    public void setTag(String t) {
        tag = t;
        info.setTag(t);
    }

    /** Source time for a time inside the layer: speed scales it, reverse runs it backwards. */
    public long toSourceTimeUs(long layerTimeUs) {
        // Negative layer times count as 0. Example: 3 s at speed 2 gives 6 s into the cut, clamped
        // to the cut's length.
        long t = (long) (Math.max(0, layerTimeUs) * speed);
        long dur = getDurationUs();
        if (t > dur) {
            t = dur;
        }
        // Reverse example: with a cut of 1 s..5 s and t = 1 s, the result is 4 s; t at the full
        // length gives the cut start.
        return reverse.get() ? cutStartUs + dur - t : cutStartUs + t;
    }

    /**
     * Reads the frame for a time inside the layer into buffer (4:2:0, source size).
     * uploaded is false on the first read after setup, which forces the read.
     */
    public int readFrame(long layerTimeUs, byte[] buffer, boolean uploaded) {
        if (!uploaded) {
            lastIndex = -1;
        }
        // The index returned is kept and handed back on the next read.
        lastIndex = info.encodeSlice(buffer, toSourceTimeUs(layerTimeUs), lastIndex);
        return lastIndex;
    }

    public void prepare() {
        prepared = true;
        lastIndex = -1;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void reset() {
        lastIndex = -1;
    }

    public void stop() {
        // Unlike release, this keeps lastIndex.
        prepared = false;
    }

    public void release() {
        prepared = false;
        lastIndex = -1;
    }

    public String getDescription() {
        return "VideoDecoder[" + getPath() + " cut " + cutStartUs + "-" + cutEndUs + " speed " + speed
                + (reverse.get() ? " reverse" : "") + (tag != null ? " tag " + tag : "") + "]";
    }
}
