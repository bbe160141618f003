/*
 * Pairs a byte array with a timestamp, both package-visible and set in the constructor.
 */
package com.lansosdk.box;

public final class TimestampedData {
    long  timestamp;
    byte[] data;
    
    public TimestampedData(long timestamp, byte[] data) {
        this.timestamp = timestamp;
        this.data = data;
    }
}
