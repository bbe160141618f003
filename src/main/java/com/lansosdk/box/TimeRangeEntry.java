/*
 * Holds a start time, an end time in microseconds and a remaining use count for TimeRangeQueue.
 * When the constructor finishes, count and initialCount both equal the given count.
 */
package com.lansosdk.box;

final class TimeRangeEntry {
    long startUs;
    long endUs;
    int count;
    private TimeRangeQueue owner;
    private int initialCount = 1;

    public TimeRangeEntry(TimeRangeQueue owner, long startUs, long endUs, int count) {
        super();
        this.owner = owner;
        this.initialCount = 1;
        this.count = 1;
        this.startUs = startUs;
        this.endUs = endUs;
        initialCount = count;
        this.count = initialCount;
    }
}
