package com.lansosdk.box;

/**
 * Called when an audio pad session has finished.
 */
public interface SessionCompletionListener {
	void onCompleted(AudioPadSession session);
}
