package com.lansosdk.box;

/**
 * Integer scale modes that {@link EncodeUtil#scaleTypeToMode} maps an {@link LSOScaleType} to.
 */
public final class ScaleMode {
	/**
	 * Fixed int values; changing one changes every scale type mapped to it.
	 */
	public static final int FIT = 0;
	public static final int FILL_COMPOSITION = 1;
	public static final int VIDEO_SCALE_TYPE = 2;
	public static final int CROP_FILL_COMPOSITION = 3;
	public static final int ORIGINAL = 4;
}
