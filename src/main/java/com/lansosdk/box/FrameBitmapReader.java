/*
 * Collects rendered frames as Bitmaps. setup creates an FboRenderer and a PixelReader at the given
 * size and must run before the other calls. clearFrame selects the renderer as the target and
 * clears it to transparent black. readFrame calls LayerShader.finish, reads RGBA pixels and
 * appends one ARGB_8888 bitmap for each successful read.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取渲染结果生成bitmaps;
 */
public final class FrameBitmapReader {

    private int width;
    private int height;
    private int frameWidth;
    private int frameHeight;
    /**
     * Grows by one bitmap per successful readFrame and is never trimmed here; getBitmaps returns
     * this same list object.
     */
    private List bitmaps;

    private FboRenderer renderer = null;
    private PixelReader pixelReader = null;

    public FrameBitmapReader(int width, int height) {
        super();
        this.width = width;
        this.height = height;
        frameWidth = width;
        frameHeight = height;
        bitmaps = new ArrayList();
    }

    public final void setup() {
        renderer = new FboRenderer(frameWidth, frameHeight, width, height);
        pixelReader = new PixelReader(width, height);
    }

    protected final void clearFrame() {
        renderer.drawToTexture();
        LayerShader.clear(0f, 0f, 0f, 0f, 7);

    }

    protected final void readFrame() {
        LayerShader.finish();

        ByteBuffer rgbaBuf = pixelReader.readPixels();
        // A null read drops the frame with a warning, and the list is left unchanged.
        if (rgbaBuf != null) {
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Rewinding makes copyPixelsFromBuffer start at the first pixel, whatever position the
            // reader left.
            rgbaBuf.rewind();
            bmp.copyPixelsFromBuffer(rgbaBuf);
            bitmaps.add(bmp);
        } else {
            LSOLog.w("read frame from pbo error. not ready.");
        }

    }

    public final List getBitmaps() {
        return bitmaps;
    }



}
