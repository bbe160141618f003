package com.lansosdk.box;

import java.util.Comparator;

/**
 * Orders the timed pictures of a {@link BitmapListLayer} by their time (Long keys, ascending).
 */
final class TimeKeyComparator implements Comparator<Object> {

    TimeKeyComparator(BitmapListLayer layer) {
    }

    @Override
    public int compare(Object a, Object b) {
        // Both arguments must be non-null Longs, or this throws.
        return Long.compare((Long) a, (Long) b);
    }
}
