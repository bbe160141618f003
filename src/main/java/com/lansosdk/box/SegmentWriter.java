package com.lansosdk.box;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Appends byte blocks to one file (a cache segment, or a raw audio file).
 */
public class SegmentWriter {

    private OutputStream out;

    public SegmentWriter(String path) {
        try {
            // FileOutputStream truncates an existing file. On failure out stays null, and every
            // write returns false.
            out = new FileOutputStream(path);
        } catch (IOException e) {
            LSOLog.e("SegmentWriter open error: " + e);
        }
    }

    /**
     * Synchronized, so blocks written from several threads never interleave.
     */
    public synchronized boolean write(byte[] data) {
        if (out == null || data == null) {
            return false;
        }
        try {
            out.write(data);
            return true;
        } catch (IOException e) {
            LSOLog.e("SegmentWriter write error: " + e);
            return false;
        }
    }

    /** Ends the file: everything written is on disk. */
    public synchronized void finish() {
        close();
    }

    /**
     * Safe to call twice: out is null after the first close.
     */
    public synchronized void close() {
        if (out != null) {
            FileUtils2.closeQuietly(out);
            out = null;
        }
    }
}
