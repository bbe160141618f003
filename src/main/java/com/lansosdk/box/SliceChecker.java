package com.lansosdk.box;

import com.lansosdk.LanSongAe.decoder.FrameDecoder;

/**
 * The fast frame grabber of a video slice: reads frames in order, seeking when asked. Frames come
 * from {@link FrameDecoder}.
 */
public class SliceChecker {

    private final String path;
    private long handle;
    private boolean ended;

    public SliceChecker(String path) {
        this.path = path;
        // A handle of 0 means open failed, so the checker counts as ended from the start.
        this.handle = FrameDecoder.open(path);
        this.ended = handle == 0;
    }

    /** Whether the file's frames can be read this way. */
    public boolean check() {
        return handle != 0;
    }

    public boolean isReady() {
        return handle != 0 && !ended;
    }

    /**
     * Reads a frame into buffer (4:2:0 or RGBA by its size). seekUs above 0 first moves to that
     * time; 0 or less reads the next frame. Returns the frame's time, -1 at the end.
     */
    public long grabFrame(long seekUs, byte[] buffer) {
        if (handle == 0) {
            return -1;
        }
        // A seekUs of 0 or less becomes -1, meaning the next frame, so seeking to 0 itself is not
        // possible.
        long pts = FrameDecoder.readFrame(handle, seekUs > 0 ? seekUs : -1, buffer);
        ended = pts < 0;
        return pts;
    }

    public long grabFrame(int seekUs, byte[] buffer) {
        // Widens to long; the same seek rules apply.
        return grabFrame((long) seekUs, buffer);
    }

    public boolean isEnd() {
        // Also asks the decoder, which can know of the end before a read fails.
        return ended || handle == 0 || FrameDecoder.isEnd(handle);
    }

    public void release() {
        // Safe to call twice; afterwards grabFrame returns -1.
        if (handle != 0) {
            FrameDecoder.close(handle);
            handle = 0;
        }
        ended = true;
    }

    public String getPath() {
        return path;
    }
}
