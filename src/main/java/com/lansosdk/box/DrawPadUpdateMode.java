package com.lansosdk.box;

/**
 * How a draw pad decides when to draw the next frame.
 */
public enum DrawPadUpdateMode {
	/** Draws a frame only when every video layer has a new frame. */
	ALL_VIDEO_READY,
	/** Draws at the pad's frame rate with whatever each layer has. */
	AUTO_FLUSH
}
