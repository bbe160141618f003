package com.lansosdk.box;

/**
 * The result of reading one MV frame: whether a frame was read, and its time and index.
 */
public class FrameResult {
	/**
	 * Check before reading timeUs and frameIndex.
	 */
	public boolean decoded;
	public long timeUs;
	public int frameIndex;
}
