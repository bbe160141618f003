// Device stand-in: the engine's native packet index reader is replaced by Debian's ffprobe, which
// lists the packets of the file (type, time, key flag).
package com.lansosdk.box;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Packet times of a media file: video key frames, video frames and audio packets, read in order.
 */
public final class LanSongFast {

    private static final LanSongFast INSTANCE = new LanSongFast();

    /**
     * Packet lists of one prepared file, with a read cursor for each list; the reset methods set
     * keyPos and videoPos back together and audioPos on its own.
     */
    private static final class Index {
        final List<Long> videoKeys = new ArrayList<Long>();
        final List<Long> videoPts = new ArrayList<Long>();
        final List<Long> audioPts = new ArrayList<Long>();
        int keyPos;
        int videoPos;
        int audioPos;
    }

    /**
     * Handles start at 1 and only grow, so 0 never names an index and can serve as the failure
     * value of prepare; a released handle is not given out again.
     */
    private final Map<Long, Index> indexes = new HashMap<Long, Index>();
    private long nextHandle = 1;

    public static LanSongFast getInstance() {
        return INSTANCE;
    }

    /** Reads the packet list; returns a handle, 0 when the file can't be read. */
    public synchronized long prepare(String path) {
        Index idx = new Index();
        try {
            // Each output line is one packet as "codec_type,pts_time,flags", for example
            // "video,1.500000,K_", with the time in seconds.
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "packet=codec_type,pts_time,flags",
                    "-of", "csv=p=0", path).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = r.readLine()) != null) {
                String[] f = line.split(",");
                // A line with fewer than three fields or a time of N/A is skipped, so that packet
                // is not counted by V0 or V1.
                if (f.length < 3 || "N/A".equals(f[1])) {
                    continue;
                }
                // Seconds become microseconds, cut toward zero: 1.5 gives 1500000.
                long us = (long) (Double.parseDouble(f[1]) * 1000000.0);
                if ("video".equals(f[0])) {
                    idx.videoPts.add(us);
                    // A flags field that starts with K marks a key frame, whose time also goes
                    // into the key list.
                    if (f[2].startsWith("K")) {
                        idx.videoKeys.add(us);
                    }
                } else if ("audio".equals(f[0])) {
                    idx.audioPts.add(us);
                }
            }
            // A nonzero exit discards everything read, and no handle is taken.
            if (p.waitFor() != 0) {
                return 0;
            }
        } catch (Exception e) {
            LSOLog.e("LanSongFast prepare error: " + e);
            return 0;
        }
        // Only the video times are sorted; the key and audio times stay in the order the packets
        // were listed.
        java.util.Collections.sort(idx.videoPts);
        long h = nextHandle++;
        indexes.put(h, idx);
        return h;
    }

    /** Number of video packets. */
    public synchronized int V0(long handle) {
        Index i = indexes.get(handle);
        return i == null ? 0 : i.videoPts.size();
    }

    /** Number of audio packets. */
    public synchronized int V1(long handle) {
        Index i = indexes.get(handle);
        return i == null ? 0 : i.audioPts.size();
    }

    /**
     * Rewinds both video cursors, so the key frames and the video times are read again from the
     * first.
     */
    public synchronized void resetVideoKeyIndex(long handle) {
        Index i = indexes.get(handle);
        if (i != null) {
            i.keyPos = 0;
            i.videoPos = 0;
        }
    }

    public synchronized void resetAudioIndex(long handle) {
        Index i = indexes.get(handle);
        if (i != null) {
            i.audioPos = 0;
        }
    }

    /** Next video key frame time, -1 after the last. */
    public synchronized long nextVideoKey(long handle) {
        Index i = indexes.get(handle);
        // Returns the time at the cursor, then moves the cursor on: with keys at 0 and 2000000,
        // calls give 0, 2000000, then -1 from then on, as does an unknown handle.
        return i == null || i.keyPos >= i.videoKeys.size() ? -1 : i.videoKeys.get(i.keyPos++);
    }

    public synchronized long nextVideoPts(long handle) {
        Index i = indexes.get(handle);
        return i == null || i.videoPos >= i.videoPts.size() ? -1 : i.videoPts.get(i.videoPos++);
    }

    public synchronized long nextAudioPts(long handle) {
        Index i = indexes.get(handle);
        return i == null || i.audioPos >= i.audioPts.size() ? -1 : i.audioPts.get(i.audioPos++);
    }

    /**
     * Every later call with this handle returns 0 or -1, as for a handle never prepared.
     */
    public synchronized void release(long handle) {
        indexes.remove(handle);
    }
}
