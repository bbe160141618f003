package com.lansosdk.box;

import com.lansosdk.LanSongAe.decoder.FrameDecoder;

/**
 * Decodes the frames of a video one by one into a 4:2:0 buffer of the source size, within an
 * optional time range. Frames come from {@link FrameDecoder}.
 */
public class LsvDecoder {

    private final String path;
    private final int width;
    private final int height;
    private long handle;
    private long rangeStartUs = 0;
    /**
     * Long.MAX_VALUE means there is no end time.
     */
    private long rangeEndUs = Long.MAX_VALUE;
    private boolean first = true;
    private boolean ended;

    /** softDecode is accepted for the engine's API; all frames are decoded the same way. */
    public LsvDecoder(String path, int width, int height, boolean softDecode) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public void setRange(long startUs, long endUs) {
        // A negative start becomes 0. An end not after the start means no end, so
        // setRange(5000000, 0) decodes from 5 s to the end.
        rangeStartUs = Math.max(0, startUs);
        rangeEndUs = endUs > rangeStartUs ? endUs : Long.MAX_VALUE;
        // The next decode seeks again to the new start.
        first = true;
    }

    /** Opens the file; buffer is the one frames will be decoded into. */
    public boolean prepare(byte[] buffer) {
        // Opens only when no file is open, so a repeated prepare keeps the current decode.
        if (handle == 0) {
            handle = FrameDecoder.open(path);
        }
        // A failed open leaves handle 0 and makes decodeFrame return -1.
        ended = handle == 0;
        first = true;
        return !ended;
    }

    /** Decodes the next frame into buffer; returns its time, -1 at the end. */
    public long decodeFrame(byte[] buffer) {
        if (ended) {
            return -1;
        }
        // Only the first read after prepare or setRange passes the start time; later reads pass -1
        // and read on in order.
        long pts = FrameDecoder.readFrame(handle, first ? rangeStartUs : -1, buffer);
        first = false;
        // A frame past the end time ends decoding and is not reported, though buffer already holds
        // it.
        if (pts < 0 || pts > rangeEndUs) {
            ended = true;
            return -1;
        }
        return pts;
    }

    public boolean isEnd() {
        return ended || (handle != 0 && FrameDecoder.isEnd(handle));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Handle 0 afterwards, so a later prepare opens the file again.
     */
    public void release() {
        if (handle != 0) {
            FrameDecoder.close(handle);
            handle = 0;
        }
        ended = true;
    }
}
