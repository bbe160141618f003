/*
 * Prepared callback for AudioPlayer2 that starts playback once the source is ready. If a pause was
 * requested while preparing, it pauses the player instead and keeps the flag set.
 */
package com.lansosdk.box;

import com.lansosdk.videoplayer.OnLSOPlayerPreparedListener;
import com.lansosdk.videoplayer.VideoPlayer;

final class AudioPreparedHandler implements OnLSOPlayerPreparedListener {
	
    private AudioPlayer2 owner;
    
	AudioPreparedHandler(AudioPlayer2 ape){
		this.owner=ape;
	}
	
    @Override
    public final void onPrepared(VideoPlayer mp) {
        if (!owner.pauseRequested.get()) {
            owner.player.start();
        } else {
        	
        	owner.player.pause();
        	owner.pauseRequested.set(true);
        }
    }
}
