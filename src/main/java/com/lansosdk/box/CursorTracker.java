/*
 * Keeps a running long cursor that moves ahead by a step and wraps by subtracting an end value.
 */
package com.lansosdk.box;

public final class CursorTracker {
    private long cursor = 0L;

    protected final long getCursor() {
        return this.cursor;
    }

    /**
     * Returns the cursor before it moves ahead by vstart, after first subtracting vend if the
     * cursor is past it: cursor 12, vend 10, vstart 3 returns 2 and leaves 5.
     */
    protected final long advanceCursor(long vstart, long vend) {

        long a;
        if (this.cursor > vend) {
            this.cursor -= vend;
            a = this.cursor;
            this.cursor += vstart;
        } else {
            a = this.cursor;
            this.cursor += vstart;
        }
        return a;
    }
}
