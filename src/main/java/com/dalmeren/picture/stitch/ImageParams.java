/*
 * A plain holder of public per-image fields whose defaults are sample size 1, scale 1,
 * auto-recycle on, no mirroring, and zero margins, rotation and offsets.
 */
package com.dalmeren.picture.stitch;

import android.graphics.Bitmap;

public class ImageParams {
	public String path;
	public Bitmap bitmap;
	public int sampleSize = 1;

	public boolean autoRecycle = true;

	public int marginLeft = 0;
	public int marginTop = 0;
	public int marginRight = 0;
	public int marginBottom = 0;
	public float scale = 1.f;
	public int rotation = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	public boolean mirrored = false;
}
