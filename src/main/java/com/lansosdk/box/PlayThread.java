/*
 * Owns the AudioTrack for one playback run, built for 16-bit PCM at the owner's rate and channel
 * count. run() feeds it chunks from the shared ring buffer until playing is cleared or the buffer
 * stays empty.
 */
package com.lansosdk.box;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

final  class PlayThread extends Thread
{
    private AudioPlayer3 owner;
    private AudioTrack audioTrack;

    public PlayThread(AudioPlayer3 outer) {
        super();
        owner=outer;
        int channelFormat =AudioFormat.CHANNEL_OUT_STEREO;
		// Any channel count other than 2 is played as mono.
		if(outer.channels==2){  //单声道和 双声道
			channelFormat=AudioFormat.CHANNEL_OUT_STEREO;
		}else{
			channelFormat =AudioFormat.CHANNEL_OUT_MONO;
		}
		
		int minBufferSize =AudioTrack.getMinBufferSize(outer.sampleRate,channelFormat, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack =new AudioTrack(AudioManager.STREAM_MUSIC, outer.sampleRate, channelFormat, AudioFormat.ENCODING_PCM_16BIT,
				minBufferSize, AudioTrack.MODE_STREAM);
	}
    
    
	@Override
	public final void run() {
		    audioTrack.play();
			owner.paused =false;
			
			while (owner.playing) {

				synchronized (this) {
					if (owner.paused) {
						EncodeUtil.sleepMillis(5);
						continue;
					}

				}
				
				try {
					byte[] outData=new byte[4096];
					int  readSize =0;
					if(owner.decodeThread !=null){ 
					  
							// Up to 50 reads 2 ms apart, so about 100 ms without data is treated
							// as the end of the stream.
							for(int i=0;i<50;i++){
								if(owner.ringBuffer.read(outData)){
									readSize =outData.length;
									break;
								}else{
									EncodeUtil.sleepMillis(2);
								}
							}
					}
					
					if(readSize !=0){
						
						if(owner.audioLine !=null){
							owner.audioLine.pushAudioData(outData);
						}
						audioTrack.write(outData,0,readSize);
					}else{
						// Clearing playing here also ends the decode thread's loop, and a later
						// stop() then returns without joining.
						audioTrack.stop();
						owner.playing =false;
						break;
					} 

				} catch (Exception e) {
					e.printStackTrace();
					break;
				}

			}
			
			
			owner.paused =false;
			if(audioTrack !=null){
				
				audioTrack.stop();
				audioTrack.release();
				audioTrack =null;
			}
	 
	}
}
