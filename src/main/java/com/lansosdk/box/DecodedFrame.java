package com.lansosdk.box;

/**
 * One decoded YUV frame: its time, bytes and size. isLastFrame marks the end of the stream; its
 * data may be null.
 */
public class DecodedFrame {
	public long pts;
	public byte[] data;
	public int width;
	public int height;
	/**
	 * Check before using data: on the end-of-stream frame data may be null.
	 */
	public boolean isLastFrame;

	public DecodedFrame(long pts, byte[] data, int width, int height, boolean isLastFrame) {
		this.pts = pts;
		this.data = data;
		this.width = width;
		this.height = height;
		this.isLastFrame = isLastFrame;
	}
}
