/*
 * Turns NV21 frames into small thumbnails and keeps them in order. Frames are taken only between
 * start and release, and every method locks the sink, so one thread can add frames while another
 * reads them. Each frame goes NV21 to RGBA, then to opaque ARGB ints, then to a full-size bitmap.
 * That bitmap is scaled and turned by rotate, and the result is kept. getBitmaps returns a copy of
 * the list.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import com.lansosdk.LanSongAe.util.YuvUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps small thumbnails of the NV21 frames handed to it while a video is sliced.
 */
public final class FrameSink {

    private final int width;
    private final int height;
    private final int rotate;
    private final int thumbWidth;
    private final int thumbHeight;
    private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private boolean started;
    private byte[] rgba;

    public FrameSink(int width, int height, int rotate, int thumbWidth, int thumbHeight) {
        this.width = width;
        this.height = height;
        this.rotate = rotate;
        // Clamped to 1 so createScaledBitmap never gets a zero size.
        this.thumbWidth = Math.max(1, thumbWidth);
        this.thumbHeight = Math.max(1, thumbHeight);
    }

    public synchronized void start() {
        started = true;
    }

    /** Adds a thumbnail of one NV21 frame of the source size. */
    public synchronized void addFrame(byte[] nv21) {
        // NV21 needs width*height luma bytes plus half that for chroma, so 640x480 needs 460800
        // bytes; shorter arrays are dropped.
        if (!started || nv21 == null || nv21.length < width * height * 3 / 2) {
            return;
        }
        // The RGBA buffer is made on first use, reused for later frames and dropped by release.
        if (rgba == null) {
            rgba = new byte[width * height * 4];
        }
        YuvUtil.nv21ToRgba(nv21, width, rgba, width * 4, width, height);
        int[] argb = new int[width * height];
        for (int i = 0, p = 0; i < argb.length; i++, p += 4) {
            // Alpha is forced to 0xff; only the R, G and B bytes are used.
            argb[i] = 0xff000000 | (rgba[p] & 0xff) << 16 | (rgba[p + 1] & 0xff) << 8 | (rgba[p + 2] & 0xff);
        }
        Bitmap full = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // For 90 or 270 the scale uses the swapped size, so the turned thumbnail ends up
        // thumbWidth x thumbHeight: 160x90 with rotate 90 scales to 90x160, and the turn gives
        // 160x90.
        boolean turned = rotate == 90 || rotate == 270;
        Bitmap thumb = Bitmap.createScaledBitmap(full, turned ? thumbHeight : thumbWidth,
                turned ? thumbWidth : thumbHeight, true);
        if (rotate != 0) {
            android.graphics.Matrix m = new android.graphics.Matrix();
            m.postRotate(rotate);
            thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), m, true);
        }
        bitmaps.add(thumb);
    }

    public synchronized List<Bitmap> getBitmaps() {
        // A copy, so callers can walk the list while frames are still being added.
        return new ArrayList<Bitmap>(bitmaps);
    }

    /** Stops taking frames; the thumbnails taken so far are kept. */
    public synchronized void release() {
        started = false;
        // With started false, later addFrame calls are ignored until start is called again.
        rgba = null;
    }
}
