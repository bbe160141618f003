package com.lansosdk.box;

/**
 * A point in view or composition pixels.
 */
public class LSOPoint {
	/**
	 * Public and mutable: whoever holds a point can change it.
	 */
	public float x;
	public float y;

	public LSOPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
