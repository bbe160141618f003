/*
 * Plays an audio file as PCM through a decode thread and a play thread that share one ring buffer
 * and loop while the playing flag is set. The decode thread fills the buffer. The play thread
 * drains it into an AudioTrack and also hands each chunk to the AudioLine. start() begins decoding
 * at once, but the play thread is started by AudioStartListener when the AudioLine reports it has
 * started. stop() clears playing and joins both threads.
 */
package com.lansosdk.box;

public final class AudioPlayer3
{

	int sampleRate =44100;
	int channels = 2;


	String path;
	AudioLine audioLine;
	boolean playing;
	boolean paused=false;

	PlayThread playThread;
	DecodeThread decodeThread;
	AudioRingBuffer ringBuffer;
	
	private String pendingPath;
	
	public AudioPlayer3(String filePath,AudioLine audioLine) {
		
		this.path =filePath;
	
		BoxMediaInfo  boxMediaInfo = new BoxMediaInfo(filePath);
		
		if(boxMediaInfo.prepare()){
			this.sampleRate=boxMediaInfo.aSampleRate;
			this.channels=boxMediaInfo.aChannels;
		}
		
		this.audioLine =audioLine;
		this.pendingPath =null;
		
	}
	
	/**
	 * 直接播放.
	 */
	public void  start(){
		ringBuffer = new AudioRingBuffer();
		
		if (playThread == null) {
			playThread =new PlayThread(this);
			playing = true;
		}
		if(this.path !=null){
			decodeThread =new DecodeThread(this);
			decodeThread.start();
		}
		if(audioLine !=null){
			this.audioLine.setOnAudioLineStartedListener(new AudioStartListener(this));
		}
	}
		
	public void pause() {
		if (!playing ) {
			return;
		}
		synchronized (this) {
			paused = true;
		}
	}
	public void resume(){
		if (!playing) {
			return;
		}
		synchronized (this) {
			paused = false;
		}
	}
	public void stop() {
		if (playThread == null  || !playing) {
			this.pendingPath =null;
			return;
		}
		// Cleared before the joins so that both thread loops see it and end.
		playing = false;
		try {
			playThread.join();
			if(decodeThread !=null){
				decodeThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		playThread =null;
		decodeThread =null;
		ringBuffer.clear();
		this.pendingPath =null;
	}

	protected  boolean isRunning(){
	    return playing;
	}
}
