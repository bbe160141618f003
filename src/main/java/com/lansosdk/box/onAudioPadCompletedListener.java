package com.lansosdk.box;

/**
 * Called when an audio pad has finished.
 */
public interface onAudioPadCompletedListener {
	/**
	 * pad is the one that finished, so one listener can serve several pads.
	 */
	void onCompleted(AudioPad pad);
}
