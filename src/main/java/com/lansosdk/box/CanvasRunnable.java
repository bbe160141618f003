package com.lansosdk.box;

import android.graphics.Canvas;

/**
 * Draws on a canvas layer each frame.
 */
public interface CanvasRunnable {
	/**
	 * Called once per drawn frame with the canvas already cleared; ptsUs is the layer's current
	 * time.
	 */
	void onDrawCanvas(CanvasLayer layer, Canvas canvas, long ptsUs);
}
