// Stand-in for OpenCV (org.opencv:opencv): the served AAR's native libraries are Android builds
// that a desktop JVM can't load. An 8-bit matrix held in a plain byte array, row by row, with the
// channels of each element side by side.
package org.opencv.core;

public class Mat {

    private int rows;
    private int cols;
    private int type;
    byte[] data;

    public Mat(int rows, int cols, int type) {
        create(rows, cols, type);
    }

    /** Reallocates (zero-filled) unless the size and type already match. */
    public void create(int rows, int cols, int type) {
        if (data != null && this.rows == rows && this.cols == cols && this.type == type) {
            return;
        }
        this.rows = rows;
        this.cols = cols;
        this.type = type;
        this.data = new byte[rows * cols * CvType.channels(type)];
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    public int channels() {
        return CvType.channels(type);
    }

    /** Copies bytes from element (row, col) on into dst; returns the number copied. */
    public int get(int row, int col, byte[] dst) {
        int start = (row * cols + col) * channels();
        int count = Math.min(dst.length, data.length - start);
        System.arraycopy(data, start, dst, 0, count);
        return count;
    }

    /** Copies src into the matrix from element (row, col) on; returns the number copied. */
    public int put(int row, int col, byte[] src) {
        // Unlike OpenCV, this does not throw when the src length is not a multiple of channels.
        int start = (row * cols + col) * channels();
        int count = Math.min(src.length, data.length - start);
        System.arraycopy(src, 0, data, start, count);
        return count;
    }
}
