/*
 * Hands out time ranges in list order, repeating each range as many times as its count allows.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.Iterator;

public final class TimeRangeQueue {
    ArrayList ranges = new ArrayList<>();
    private TimeRangeEntry current = null;

    /**
     * current becomes the first entry with a positive count, or null when there is none.
     */
    private void updateCurrent() {
        current = null;
        Iterator iter = ranges.iterator();
        while (iter.hasNext()) {
            TimeRangeEntry e = (TimeRangeEntry) iter.next();
            if (e.count > 0) {
                current = e;
                break;
            }
        }
    }

    /**
     * Returns a new LSOTimeRange for the first entry that still has uses, decrementing its count.
     * For example, entries A (count 2) and B (count 1) give A, A, B, then null. An empty list
     * yields null.
     */
    public final synchronized LSOTimeRange nextRange() {
        LSOTimeRange next = null;

        updateCurrent();

        if (current != null) {
            next = new LSOTimeRange(current.startUs, current.endUs);
            current.count -= 1;
            if (current.count == 0)
                updateCurrent();
        }
        return next;
    }

    /**
     * Unlike nextRange, this does not take the lock.
     */
    protected final void clear() {
        ranges.clear();
        current = null;
    }
}
