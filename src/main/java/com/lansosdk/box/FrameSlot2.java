/*
 * One ring-buffer slot: a reusable pixel array with its timestamp, string key and blank flag. The
 * atomic filled flag tells FrameRingBuffer2 whether the slot awaits reading or may be rewritten.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FrameSlot2 {
    public boolean blank;
    public int[] pixels;
    public long timestampUs;
    private int anchorX = 0;
    private long anchorY = 0;
    public AtomicBoolean filled = new AtomicBoolean(false);
    public String key;

    public FrameSlot2(int[] px) {
        pixels = px;
        blank = false;
    }

    public final void setFilled(boolean val) {
        filled.set(val);
    }
}
