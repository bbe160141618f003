package com.lansosdk.box;

/**
 * Receives the frames an AE render puts out.
 */
public interface ILSOHandleInterface {
	/**
	 * percent is how much of the render is done when ptsUs is reached.
	 */
	void onLSOProgress(long ptsUs, int percent);
	void onLSOCompleted(String path);
	void onLSOError(int code);
}
