/*
 * Seek-completion callback for AudioPlayer2. It first re-applies a pause requested during the
 * seek. It then either starts playback when a start is pending, clearing both flags, or marks the
 * seek done and clears the seeking flag.
 */
package com.lansosdk.box;

import com.lansosdk.videoplayer.OnLSOPlayerSeekCompleteListener;
import com.lansosdk.videoplayer.VideoPlayer;

final class AudioSeekHandler implements
		OnLSOPlayerSeekCompleteListener {

	private AudioPlayer2 owner;

	AudioSeekHandler(AudioPlayer2 ape) {
		this.owner = ape;
	}

	@Override
	public void onSeekComplete(VideoPlayer mp) {
		if (owner.pauseRequested.get()) {// pause during just now, is playing
											// ,so pause immediately
			owner.player.pause();
		}
		if (owner.startPending.get()) {
			owner.startPending.set(false);
			owner.pauseRequested.set(false);
			owner.player.start();
		} else {
			owner.seekDone = true;
			owner.seeking.set(false);
		}
	}
}
