/*
 * Starts the owner's play thread, with pause cleared, once the AudioLine reports that it has
 * started.
 */
package com.lansosdk.box;

final class AudioStartListener implements onAudioLineStartedListener{

    private AudioPlayer3 owner;

    AudioStartListener(AudioPlayer3 outer) {
         this.owner=outer;
    }

	@Override
	public final void onStarted(AudioLine audio) {
		 
			owner.paused =false;
			owner.playThread.start();	
	}

}
