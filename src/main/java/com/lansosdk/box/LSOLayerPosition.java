package com.lansosdk.box;

/**
 * Where a layer is placed in its pad.
 */
public enum LSOLayerPosition {
	/**
	 * NONE is none of the edge or corner placements below.
	 */
	NONE,
	LEFT_TOP,
	LEFT_BOTTOM,
	RIGHT_TOP,
	RIGHT_BOTTOM,
	LEFT,
	RIGHT,
	TOP,
	BOTTOM
}
