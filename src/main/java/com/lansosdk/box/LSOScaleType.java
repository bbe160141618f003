package com.lansosdk.box;

/**
 * How a layer is scaled into its pad.
 */
public enum LSOScaleType {
	/**
	 * Unlike the other values, NONE carries no scaling rule of its own.
	 */
	NONE,
	/** Keeps the source size. */
	ORIGINAL,
	/** Keeps the aspect ratio and fits inside the pad. */
	VIDEO_SCALE_TYPE,
	/** Keeps the aspect ratio and fills the pad, cropping what is outside. */
	CROP_FILL_COMPOSITION,
	/** Stretches to the pad size. */
	FILL_COMPOSITION
}
