/*
 * Inspects video files in two ways. checkFirstFrameIsKey uses Android's MediaExtractor to read the
 * first sample of the video track and test its key-frame flag. The shared instance from
 * getInstance wraps a native handle from LanSongFast. prepare opens a file and replaces any
 * previous handle, the reset and next methods step through presentation times, and release or
 * finalize frees the handle. Every reader returns 0 when no handle is open.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class FrameInfo {
	/**
	 * One instance is shared by all callers, so one caller's prepare replaces the handle another
	 * caller is reading.
	 */
	private static FrameInfo instance;
    private static Object instanceLock=new Object();    
    private LanSongFast decoder;
    private String videoPath;
    private long nativeHandle;
	
	public static boolean checkFirstFrameIsKey(String videoPath){
	    //   get video track
	    boolean  iskeyFrame=false;
	    MediaExtractor extractor = new MediaExtractor();
	    try {
	        extractor.setDataSource(videoPath);
	    } catch (Exception e) {
	        LSOLog.e("error videoPath" + e);
	    }
	    int trackIndex = -1;
	    int maxBufferSize=0;
	    // Scans all tracks without stopping, so the last video track wins.
	    for (int i = 0; i < extractor.getTrackCount(); i++) {
	        MediaFormat trackFormat;
	        try {
	            trackFormat = extractor.getTrackFormat(i);
	            if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
	                trackIndex = i;
	                maxBufferSize=trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
	            }
	        } catch (Exception e) {
	            LSOLog.e(" read error "+ e);
	        }
	    }
	    if(trackIndex!=-1){
	    	ByteBuffer inputBuffer =ByteBuffer.allocate(maxBufferSize);
	    	extractor.selectTrack(trackIndex);
			 MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
             info.presentationTimeUs=0;
             extractor.readSampleData(inputBuffer, 0);
             // Exact equality, so a sample that carries other flags besides the key-frame flag
             // counts as not key.
             if(extractor.getSampleFlags() ==MediaCodec.BUFFER_FLAG_KEY_FRAME){
                 iskeyFrame=true;
             }
             extractor.release();
	    }else{
	    	LSOLog.e("not found video track. get frist frame key  error");
	    }
	    return iskeyFrame;
	}
		
	
	
	public static  FrameInfo getInstance() {
		synchronized (instanceLock) {
			if (instance == null) {
				instance = new FrameInfo();
			}
			return instance;
		}
	}	
	public static  boolean isLanSongVideo2(String videoPath) {
        // Opens the file on the shared instance and returns true when V0 and V1 return the same
        // value; returns false when the file is missing or cannot be opened.
        FrameInfo info=FrameInfo.getInstance();
        if(info.prepare(videoPath)){  
        	    int v_count=0;
        	    int a_count=0;
        	    
        	    if(info.nativeHandle!=0){
        	    	v_count=info.decoder.V0(info.nativeHandle);
        	    }
        	    
        	    if(info.nativeHandle!=0){
        	    	a_count=info.decoder.V1(info.nativeHandle);
        	    }
        	    
        	if(v_count==a_count){
            	return true;
            }  
        }
        return false;
	}
    
	
    /**
     * 释放对象.
     */
	public void release() {
		if (nativeHandle != 0) {
			decoder.release(nativeHandle);
			nativeHandle = 0;
		}
	}
	
	
	// 准备读取.
	public boolean prepare(String videoPath) {
		this.videoPath = videoPath;
		// The decoder is fetched on first use.
		if (decoder == null) {
			decoder = LanSongFast.getInstance();
		}

		synchronized (this) {
			if (videoPath != null && FileUtils2.fileExist(videoPath)) {
				// Frees the old handle first so the instance holds at most one; a null or missing
				// path leaves the previous handle open and returns false.
				release();
				nativeHandle = decoder.prepare(videoPath);
				if (nativeHandle != 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	//从头开始获取视频key pts.
	public  void resetVideoKeyIndex(){
		if(nativeHandle!=0){
			decoder.resetVideoKeyIndex(nativeHandle);
		}
	}
	public void resetAudioIndex(){
		if(nativeHandle!=0){
			decoder.resetAudioIndex(nativeHandle);
		}
	}
	
	//get video  frames pts.
	public long getNextVideoKey(){
		if(nativeHandle!=0){
			return decoder.nextVideoKey(nativeHandle);
		}else{
			return 0;
		}
	}
	public long getNextVideoPts(){
		if(nativeHandle!=0){
			return decoder.nextVideoPts(nativeHandle);
		}else{
			return 0;
		}
	}
	public long getNextAudioPts(){
		if(nativeHandle!=0){
			return decoder.nextAudioPts(nativeHandle);
		}else{
			return 0;
		}
	}
	@Override
	protected void finalize() throws Throwable {
		// Frees the native handle if release was never called.
		super.finalize();
		if (nativeHandle != 0) {
			decoder.release(nativeHandle);
			nativeHandle = 0;
		}
	}
}
