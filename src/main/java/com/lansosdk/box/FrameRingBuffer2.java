/*
 * Fixed ring of preallocated int pixel frames handed from a writer to a reader. offerFrame fills
 * the slot at writeIndex only if it is empty, then advances with wraparound. peekFrame returns the
 * slot at readIndex while it is filled, and releaseFrame empties it and advances. Each slot's
 * filled flag is the handoff, so with capacity 3 a fourth offer returns false until slot 0 is
 * released.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

public final class FrameRingBuffer2 {
    private int capacity;
    private int frameSize;
    private int readIndex;
    private int writeIndex;
    private int reserved;
    private List slots;

    public FrameRingBuffer2(int px, int cap) {
        this.slots = new ArrayList();
        this.reserved = 0;
        this.writeIndex = 0;
        this.readIndex = 0;
        this.capacity = cap;
        this.frameSize = px;

        for(int i = 0; i < cap; ++i) {
            int[] arr = EncodeUtil.allocIntArray(px);
            if (arr != null) {
                FrameSlot2 slot = new FrameSlot2(arr);
                this.slots.add(slot);
            }
        }

    }

    public final boolean hasWritableSlot() {
        boolean result = false;
        if (this.writeIndex < this.capacity && this.slots != null) {
            FrameSlot2 ws = (FrameSlot2)this.slots.get(this.writeIndex);
            result = !ws.filled.get();
        }
        return result;
    }

    public final synchronized boolean offerFrame(int[] px, long ts, boolean padded) {
        if (this.writeIndex < this.capacity && this.slots != null) {
            FrameSlot2 s = (FrameSlot2)this.slots.get(this.writeIndex);
            if (!s.filled.get()) {
                // Padded frames or arrays of the wrong length keep the slot's old pixels and are
                // marked blank. The timestamp is still recorded, and key is its decimal text, e.g.
                // 40000 becomes "40000".
                if (!padded && px != null && px.length == this.frameSize) {
                    EncodeUtil.safeArrayCopy(px, 0, s.pixels, 0, this.frameSize);
                    s.blank = false;
                } else {
                    s.blank = true;
                }

                s.timestampUs = ts;
                s.key = String.valueOf(ts);
                s.setFilled(true);
                ++this.writeIndex;
                if (this.writeIndex == this.capacity) {
                    this.writeIndex = 0;
                }

                return true;
            }
        }
        return false;
    }

    public final synchronized boolean hasReadableFrame() {
        if (this.readIndex < this.capacity && this.slots != null) {
            FrameSlot2 fs = (FrameSlot2)this.slots.get(this.readIndex);
            return fs.filled.get();
        } else {
            return false;
        }
    }

    /**
     * Returns the live slot rather than a copy; its pixels stay untouched until releaseFrame lets
     * the writer refill that slot.
     */
    public final synchronized FrameSlot2 peekFrame() {
        if (this.readIndex < this.capacity && this.slots != null) {
            FrameSlot2 fs = (FrameSlot2)this.slots.get(this.readIndex);
            if (fs.filled.get()) {
                return fs;
            }
        }

        return null;
    }

    public final synchronized void releaseFrame() {
        if (this.readIndex < this.capacity && this.slots != null) {
            FrameSlot2 fs = (FrameSlot2)this.slots.get(this.readIndex);
            if (fs.filled.get()) {
                fs.setFilled(false);
                ++this.readIndex;
                if (this.readIndex >= this.capacity) {
                    this.readIndex = 0;
                }
            }
        }
    }

    /**
     * Drops all slots; afterwards every method returns false or null because slots is null.
     */
    public final synchronized void clear() {
        if (this.slots != null) {
            this.slots.clear();
            this.slots = null;
        }
    }
}
