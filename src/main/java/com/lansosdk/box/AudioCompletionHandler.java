/*
 * Completion callback for AudioPlayer2: when the player reports the end of playback, it logs an
 * error-level message and sets the owner's completed flag.
 */
package com.lansosdk.box;

import com.lansosdk.videoplayer.OnLSOPlayerCompletionListener;
import com.lansosdk.videoplayer.VideoPlayer;

final class AudioCompletionHandler
		implements
		OnLSOPlayerCompletionListener {

	private AudioPlayer2 owner;

	AudioCompletionHandler(AudioPlayer2 ape) {
		this.owner = ape;
	}

	@Override
	public final void onCompletion(VideoPlayer mp) {
		LSOLog.e("audio slice before seek completion....maybe replay");
		owner.completed = true;
	}
}
