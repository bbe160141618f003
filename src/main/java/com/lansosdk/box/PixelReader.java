package com.lansosdk.box;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the RGBA pixels of the bound framebuffer (width x height, rows of width*4 bytes).
 */
public class PixelReader {

    private final int width;
    private final int height;
    private final ByteBuffer buffer;

    public PixelReader(int width, int height) {
        this.width = width;
        this.height = height;
        // glReadPixels writes through a native pointer, so the buffer is direct. For example, 720
        // × 1280 takes 2880-byte rows and 3,686,400 bytes.
        this.buffer = ByteBuffer.allocateDirect(getStride(width) * height).order(ByteOrder.nativeOrder());
    }

    /** Bytes of one RGBA row of the given width. */
    public static int getStride(int width) {
        return width * 4;
    }

    public int getRowStride() {
        return getStride(width);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Reads the framebuffer; the returned buffer is reused by the next read. */
    public ByteBuffer readPixels() {
        // clear resets the position to 0 so the read fills from the start.
        buffer.clear();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // Rewound so the caller reads from byte 0.
        buffer.rewind();
        return buffer;
    }

    /** Reads the framebuffer into out (at least getRowStride() * height bytes). */
    public boolean readPixels(byte[] out) {
        // Returns false without reading when out is null or too small.
        if (out == null || out.length < buffer.capacity()) {
            return false;
        }
        readPixels().get(out, 0, buffer.capacity());
        return true;
    }
}
