package com.lansosdk.box;

/**
 * A rectangle by its left-top corner and size, in view or composition pixels.
 */
public class LSORect {
	public float x;
	/**
	 * y is the top edge here, unlike the bottom-left origin of FrameTransformShader.
	 */
	public float y;
	public float width;
	public float height;

	public LSORect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
