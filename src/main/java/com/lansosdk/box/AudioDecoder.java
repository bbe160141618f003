/*
 * Decodes the first audio track of a file into one PCM byte array held in memory, so callers can
 * copy slices at byte offsets. open() must run first: it picks the track, sizes pcmBuffer from the
 * duration and starts a MediaCodec. start() then spawns an AudioDecodeRunnable that calls back
 * into readSample and writePcm. readSegment and writePcm share lock around pcmBuffer and writePos.
 * stop() clears running, joins the thread and drops the buffer.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 音频解码器;
 * 
 * 在独立线程中把音频轨道解码为PCM数据,并缓存在内存中.
 *
 */
public final class AudioDecoder{

	private String path;
	MediaExtractor extractor=null;
	MediaCodec codec;
	private MediaFormat format=null;
	AtomicBoolean running = new AtomicBoolean(false);
	
	private long 	durationUs;
	private int 	sampleRate;
	private int 	channelCount;
    
    Thread thread	=null;
    
    private Boolean hasMoreInput=true;
    private Object lock = new Object();
    /**
     * pcmBuffer is filled from 0 up to writePos. Bytes past writePos are not yet decoded.
     */
    private byte[] pcmBuffer=null;
    private int writePos;
    
    AtomicBoolean decodeFinished=new AtomicBoolean(false);
    private AtomicBoolean underflow=new AtomicBoolean(false); 
	
    /**
     * 
     * 构造函数;
     * @param videoPath  音频或者视频的文件路径
     */
    public AudioDecoder(String videoPath)
	  {
		final File file=new File(videoPath);
		if(!file.exists())
			LSOLog.e("videoPath is not exist!!!");
		path=videoPath;
	  }
	     
     
    
    /**
     * 读取样本用的.
     * @param bb
     * @return 样本的时间戳, 小于0表示没有可用的数据
     */
    final long readSample(ByteBuffer bb){
    	// Returns -1 before the loop has started or after stop(). Returns -2 when stopped mid-read
    	// or when no sample is left.
    	if(running.get()==false){
    		return -1;
    	}
    	while(true){
    		
    		if(running.get()==false){
    			return -2;
    		}
	
    		     	int len=extractor.readSampleData(bb, 0);
    				if (len < 0) {
    					hasMoreInput=false;
    					return -2; //意味着读失败或者已到结尾
    				}else if(hasMoreInput && format.getString(MediaFormat.KEY_MIME).equals("audio/mp4a-latm") 
		    				&& len==2      ){
    					extractor.advance();
    				}else{ //读取数据成功了,返回数据帧的时间戳
    					
    					long res=extractor.getSampleTime();
    					hasMoreInput=false;
    					//让对应codec把数据取回去
    	    		    bb.position(0);
	    				bb.limit(len);
	    				extractor.advance();
		    			return res;
		    	   }
		    	}
	    	}


    /**
     * 
     * 写解码后的Buffer数据;
     * 
     * @param data
     * @param len
     * @return 
     */
    boolean writePcm(ByteBuffer data,int len){
    	synchronized (lock) {
    		   
            // Data is appended only if it fits whole. Otherwise nothing is copied and the decode
            // loop stops.
            if((writePos+len)<=pcmBuffer.length){
            	data.get(pcmBuffer,writePos,len);
            	writePos+=len;
            	return true;
            }else{
            	LSOLog.e("audio slice is small. write failed...");
            	return false;
            }
		}
    	
    }
    

     
    /**
     * 
     * 打开文件, 分配PCM缓冲区并创建解码器;
     * 
     * @return 是否成功打开.
     */
    final public boolean open() {
    	int n=0;
		try{
			extractor = new MediaExtractor ();
			extractor.setDataSource(path);
		}catch (IOException e) {
			e.printStackTrace();
		}
	    pcmBuffer=null;

			int numTracks = extractor.getTrackCount();
			for (n = 0; n < numTracks; ++n) {
		            format = extractor.getTrackFormat(n);
				if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
					extractor.selectTrack(n);
			    	durationUs = format.getLong(MediaFormat.KEY_DURATION);
			        
			        sampleRate=format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			        channelCount=format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			    	// The integer division runs before the float conversion. For example,
			    	// 3,500,000 µs becomes 4,500,000 / 1,000,000 = 4 seconds, and at 44,100 Hz
			    	// stereo the buffer is 44100*2*2*4 = 705,600 bytes.
			    	float seconds=(durationUs+1000000)/1000000;
			    	int pcmLen=(int)(sampleRate*2* channelCount * seconds);
			    	pcmBuffer=EncodeUtil.allocByteArray(pcmLen);
	
			    	writePos=0;
					
			    	break;
				 }
		}
		 // n reaches numTracks only when no track MIME starts with "audio/".
		 if (n == numTracks)
		    {
		    	LSOLog.e("No audio track found in " + path +" extractor.getTrackCount():"+extractor.getTrackCount());
		    	extractor.release();
		    	extractor=null;
		    	return false;
		    }else if(pcmBuffer ==null){
		    	return false;
		    }

	    decodeFinished.set(false);
	    
		try {
	    	codec=MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
	    	codec.configure(format, null, null,0);
	    	codec.start();
	    	return true;

		} catch (Exception e) {
			LSOLog.e("No audio track found in " + path,e);
			if(extractor!=null){
					extractor.release();
					extractor=null;
			}

		} 
		return false;
	}

	
	/**
	 * 读取一段音频数据;
	 * @param segment 要读取的数据缓存
	 * @param ptsUs 在PCM数据中的起始位置
	 * @return true成功.  false失败.
	 */
	final public boolean readSegment(byte[] segment,int ptsUs){
		
		synchronized (lock) {
			if(pcmBuffer ==null){
				return false;
			}
			
			// ptsUs is compared with writePos, so it acts as a byte offset into pcmBuffer. The
			// whole segment must already be decoded. For example, with writePos 10,000 and a
			// 4,096-byte segment, offsets 0 to 5,903 succeed.
			if( ptsUs>=0 && ptsUs<(writePos-segment.length)){
				
				int index=EncodeUtil.alignTo16Round(ptsUs);
				EncodeUtil.safeArrayCopy(pcmBuffer, index, segment,0,segment.length);
				return true;
			}else if(decodeFinished.get()){ //到结尾了.
				underflow.set(true); 
				return false;
			}else{
				LSOLog.e("segment  get error. sample is not enough");
				return false;
			}
		}
	}
	
	/**
	 * 获取时长, 单位微秒
	 * @return
	 */
	final public long getDurationUs(){
		return durationUs;
	}
	
	/**
	 * 获取采样率
	 * @return
	 */
	final public int getSampleRate(){
		return sampleRate;
	}
	
	/**
	 * 获取通道数
	 * @return
	 */
	final public int getChannelCount(){
		return channelCount;
	}
	
	/**
	 * 启动decode线程.
	 */
	final public void start() {
		// running is set by the runnable itself, not here.
		thread=new Thread(new AudioDecodeRunnable(this));
		thread.start();
	}
		
	

	/**
	 * 停止释放资源;
	 */
	final public void stop() {
		// Clearing running makes both the decode loop and readSample exit. After the join, a null
		// pcmBuffer makes readSegment return false.
		running.set(false);
		if (thread!= null) {
			try {
				thread.join();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		pcmBuffer=null;
	}
	
	
}
