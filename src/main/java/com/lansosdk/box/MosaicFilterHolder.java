package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongMosaicRectFilter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The mosaic of one rectangle of a layer: a {@link LanSongMosaicRectFilter} run at the view size
 * while enabled.
 */
public class MosaicFilterHolder {

    final AtomicBoolean enabled = new AtomicBoolean(false);
    private final int width;
    private final int height;
    private final LanSongMosaicRectFilter filter = new LanSongMosaicRectFilter();
    private FilterRenderer2 renderer;
    private float pixelWidth = 0.02f;

    public MosaicFilterHolder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public LanSongMosaicRectFilter getFilter() {
        return filter;
    }

    public void setEnable(boolean value) {
        enabled.set(value);
    }

    /** The rectangle, in 0..1 of the frame's width and height. */
    public synchronized void setRect(float x, float y, float w, float h) {
        filter.rectX = x;
        filter.rectY = y;
        filter.rectWidth = w;
        filter.rectHeight = h;
    }

    /** The mosaic cell size, in 0..1 of the frame width. */
    public synchronized void setPixelWidth(float value) {
        if (value > 0) {
            pixelWidth = value;
            filter.cellSize = value;
        }
    }

    public float getPixelWidth() {
        return pixelWidth;
    }

    /** Runs the mosaic on a texture while enabled; otherwise returns it unchanged. */
    public synchronized int render(int textureId) {
        if (!enabled.get()) {
            return textureId;
        }
        if (renderer == null) {
            renderer = new FilterRenderer2(width, height, filter);
        }
        return renderer.drawFrame(textureId);
    }

    public synchronized void release() {
        if (renderer != null) {
            renderer.releaseResources();
            renderer = null;
        }
    }
}
