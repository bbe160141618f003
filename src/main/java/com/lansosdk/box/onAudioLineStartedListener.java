package com.lansosdk.box;

/**
 * Called when an audio line has started.
 */
public interface onAudioLineStartedListener {
	/**
	 * audio is the line that started, so one listener can serve several lines.
	 */
	void onStarted(AudioLine audio);
}
