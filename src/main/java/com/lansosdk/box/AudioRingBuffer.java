package com.lansosdk.box;

/**
 * A byte ring between the audio decode thread and the play thread. Writes and reads move whole
 * arrays: a write fails when the array does not fit, a read fails when not enough bytes wait.
 */
public final class AudioRingBuffer {

    private final byte[] ring;
    private int readPos;
    private int count;

    public AudioRingBuffer() {
        this(64 * 1024);
    }

    public AudioRingBuffer(int capacity) {
        ring = new byte[capacity];
    }

    public synchronized boolean write(byte[] data) {
        // All or nothing: an array larger than the free space is refused whole and nothing is
        // written.
        if (data == null || data.length > ring.length - count) {
            return false;
        }
        // Writing starts just after the waiting bytes and wraps. With capacity 8, readPos 6 and
        // count 3, it starts at 1.
        int writePos = (readPos + count) % ring.length;
        for (int i = 0; i < data.length; i++) {
            ring[(writePos + i) % ring.length] = data[i];
        }
        count += data.length;
        return true;
    }

    public synchronized boolean read(byte[] out) {
        // A read takes exactly out.length bytes or none.
        if (out == null || out.length > count) {
            return false;
        }
        for (int i = 0; i < out.length; i++) {
            out[i] = ring[(readPos + i) % ring.length];
        }
        readPos = (readPos + out.length) % ring.length;
        count -= out.length;
        return true;
    }

    public synchronized int available() {
        return count;
    }

    public synchronized void clear() {
        // Drops every waiting byte.
        readPos = 0;
        count = 0;
    }
}
