package com.lansosdk.box;

/**
 * How a frame is fitted into a size of another aspect ratio: padded with black, or cropped.
 */
public final class VideoScaleType {
	/**
	 * PAD keeps the whole frame visible; CROP fills the size and cuts the edges.
	 */
	public static final int PAD = 0;
	public static final int CROP = 1;
}
