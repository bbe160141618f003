package com.lansosdk.LanSongAe.render.content;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Something an AE layer draws on a canvas, under its parent's matrix and opacity (0..255).
 */
public interface DrawContent {

    /**
     * A parentAlpha of 255 is fully opaque and 0 is fully transparent.
     */
    void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha);

    String getName();
}
