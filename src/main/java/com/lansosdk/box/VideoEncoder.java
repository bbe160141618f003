/*
 * Holds two encoding paths that share the muxer, started and muxerStarted. The surface path runs
 * configureVideo, optionally configureAudio, then start, then drainUntil or drainVideoOnce plus
 * writeAudio while drawing, and ends with stop; tryStartMuxer holds the muxer back until every
 * enabled track has its output format. The YUV path runs configure, startMuxer or
 * startMuxerWithOrientation, then repeats dequeueInput, queueFrame and drainOutput, then drainAll
 * and close, on the separate codec field. When configure finds no H.264 encoder, frames go to
 * MediaEncoderCore instead.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 写下文件的编码部分. 同时支持视频和声音
 * <p>
 * 也可以直接输入YUV数据编码(configure/startMuxer/queueFrame):
 * 1,queue frame 仅仅是入队,然后调用者,要不停的调用drainXXX方法来获取要编码的真正输出结果,
 * 2,关闭方式: 程序调用close方法关闭后,没有处理队列里还有的帧,直接强制就关闭了.
 */
public final class VideoEncoder {
	
	protected boolean started=false;//是否已经开始了。
	private MediaCodec videoEncoder=null;
	private MediaCodec audioEncoder=null;
	private MediaMuxer muxer=null;//封装器
	
	private int videoTrackIndex = -1;// 视频编码的唯一轨道index
	private int audioTrackIndex = -1;// 声音编码唯一轨道index
	
	private MediaFormat videoFormat=null;//视频format
	private MediaFormat audioFormat=null;//音频format
	
	private int audioSampleCount=0;
	
	private int videoWidth = -1;  
	private int videoHeight= -1;
	private int  videoBitrate=-1;
	private String savePath=null;
	
	private boolean muxerStarted = false;// 合成器是否已启动
	private boolean sampleWritten = false;// 是否已经写入过了数据
	/**
	 * Held around each writeSampleData in the surface path; track setup uses the object's monitor.
	 */
	private Object muxerLock= new Object();

	private boolean encoderConfigured = false;
	
	private boolean stopped=false;
	
	private boolean audioEnabled=false;//音频编码是否已经配置成功
	private boolean videoEnabled=false;//视频编码是否已经配置成功
	
	private boolean videoTrackAdded=false;//视频轨道是否已经加入
	private boolean audioTrackAdded=false;
	
	
	private boolean audioEndOfStream=false;//当完成后发送了StreamEnd. 为了防止编码线程启动.没有写入音频数据。但却发送了streamEnd的bug.
	
	
	private int sampleRate=44100;
	private int channelCount=2;
	/**
	 * Exact byte length writeAudio accepts per call; configureAudio sets it to 2 × 2048 = 4096.
	 */
	private int audioBufferSize=4096;
	private LayerTextureProvider listener=null;//纹理层的回调.

	/**
	 * YUV input: order of use is configure, then startMuxer*, then repeat dequeueInput/queueFrame
	 * with drainOutput, then drainAll, then close.
	 */
	private MediaCodec codec;
	private final int timeoutUs=10000; // 10ms
	private static String mimeType="video/avc";

	/**
	 * Slot array and index from the latest dequeueInput; queueFrame writes into
	 * inputBuffers[inputIndex], so it needs a successful dequeueInput first.
	 */
	private ByteBuffer[] inputBuffers;
	private int inputIndex=-1;
	/**
	 * Set once the end-of-stream frame is queued; after that dequeueInput returns false, and
	 * nothing in this class clears it.
	 */
	private boolean inputEnded=false;

	/**
	 * Muxer track of the YUV path, separate from videoTrackIndex of the surface path.
	 */
	private int trackIndex=-1;
	private boolean configured=false;
	private String outputPath=null;
	/** device stand-in: the frames go to ffmpeg when the device has no H.264 codec */
	private MediaEncoderCore deviceFallback;
	/**
	 * pts of the last frame handed to deviceFallback, reported by drainOutput; -1 before any
	 * frame.
	 */
	private long fallbackPts = -1;

	/**
	 * Key-frame interval in seconds for the YUV path.
	 */
	private int iFrameInterval=1;
	
	public VideoEncoder() {
		super();
		started=false;
		encoderConfigured=false;
	}
	/**
	 * Adds each enabled track whose output format has arrived and starts the muxer once every
	 * enabled track is in: a lone enabled track starts it at once, two tracks start it when the
	 * second arrives. Example: with audio and video enabled, the video format adds only the video
	 * track; the later audio format adds audio and the final check starts the muxer.
	 */
	private void tryStartMuxer(){
		synchronized (this) {
			if(!muxerStarted){
			if( videoEnabled){
				if(!videoTrackAdded && videoFormat!=null){
					videoTrackIndex = muxer.addTrack(videoFormat);
					videoTrackAdded=true;
					if(!audioEnabled){
						muxer.start();
						muxerStarted = true;
					}
				}
			}
			if(audioEnabled){
				if(!audioTrackAdded && audioFormat!=null){
					audioTrackIndex=muxer.addTrack(audioFormat);
					audioTrackAdded=true;
					if(!videoEnabled){
						muxer.start();
						muxerStarted = true;
					}
				}
			}
			
			if(videoEnabled && videoTrackAdded){
				if(audioEnabled && audioTrackAdded){
					muxer.start();
					muxerStarted = true;
				}
			}
			}
		}
	}
	/**
	 * Says whether drainVideoEncoder may dequeue video: yes when the muxer runs, when the video
	 * track is still missing so the format change can be seen, or when audio is in; it is false
	 * while video has its track and audio does not, which leaves encoded video queued in the
	 * codec.
	 */
	private boolean canStartMuxer(){
		synchronized (this) {
			if(muxerStarted){ //已经启动成功,为true.
				return true;
			}
			if( videoTrackAdded==false){ ///视频轨道没有加入
			   return true;
			}
			if(audioEnabled && audioTrackAdded ){///音频打开了, 并且音频轨道已经加入。
				return true;
			}
			return false;
		}
	}
	/**
	 * 如果返回值< 0; 则返回错误码。 
	 * 如果返回值>0, 则是编码出的pts
	 * @return -2 表示已经编码完毕了
	 * -1 表示没有完成。
	 * 其它表示正确的pts
	 */
	private long drainVideoEncoder(){
		if(!started){
			return -1;
		}
		if(canStartMuxer()==false){
			return -1;
		}
		ByteBuffer[] encoderOutputBuffers=null;
		MediaCodec.BufferInfo bufferInfo=null;
		int encoderIndex=-1;
		if(videoEncoder!=null){
			encoderOutputBuffers = videoEncoder.getOutputBuffers();
			bufferInfo = new MediaCodec.BufferInfo();
		}else{
			return -1;
		}
		
		while(true)
		{
			encoderIndex = videoEncoder.dequeueOutputBuffer(bufferInfo, 10000);
			
			if (encoderIndex == MediaCodec.INFO_TRY_AGAIN_LATER) 
			{
				return -1;
			}
			else if (encoderIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) 
			{
				encoderOutputBuffers = videoEncoder.getOutputBuffers();
			}	
			else if (encoderIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) 
			{
				// After the format change the muxer may still wait for audio; -1 then stops
				// pulling so no video buffer is taken that could not be written.
				videoFormat = videoEncoder.getOutputFormat();
				tryStartMuxer();
				if(canStartMuxer()==false){
					return -1;
				}
			}	
			else if (encoderIndex < 0) 
			{
				LSOLog.e(" yuvEncoder.dequeueOutputBuffer: "+encoderIndex);
			}
			else{
				
				break;
			}
		}
		
		ByteBuffer encodedData = encoderOutputBuffers[encoderIndex];
		// Config buffers are released unwritten and reported as -1.
		if ( (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG)!=0) 
		{
			videoEncoder.releaseOutputBuffer(encoderIndex, false);
			return -1;
		}
		// End of stream returns -2 without writing this buffer.
		if ( (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)!=0 ) 
		{
			 return -2;
		}
		
		// Position and limit frame the bytes from offset to offset+size before the write.
		if (bufferInfo.size != 0 && encodedData!=null && muxer!=null && muxerStarted==true)
		{
		      encodedData.position(bufferInfo.offset);
		      encodedData.limit(bufferInfo.offset + bufferInfo.size);
		      synchronized (muxerLock) {
				muxer.writeSampleData(videoTrackIndex, encodedData, bufferInfo);
				sampleWritten = true;
			}
		}
		videoEncoder.releaseOutputBuffer(encoderIndex, false);
		return bufferInfo.presentationTimeUs;
		
	}
	/**
	 * 将音频encoder输出的数据写入合成文件. 这里只运行一次.
	 */
	private long drainAudioEncoder(){
		
		// One dequeue per call, waiting up to 10 ms. Returns -1 for no output, a buffer or format
		// change, or an unexpected code; 0 when a buffer is released unwritten; its pts when
		// written; -2 at end of stream.
		if((audioEncoder==null)|| (muxer==null) ){
			return -1;
		}
		ByteBuffer[] encoderOutputBuffers = audioEncoder.getOutputBuffers();
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		
		int encoderIndex = audioEncoder.dequeueOutputBuffer(bufferInfo, 10000);
		
		if(encoderIndex==MediaCodec.INFO_TRY_AGAIN_LATER)
		{
			
		}
		else if (encoderIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) 
		{
			encoderOutputBuffers = audioEncoder.getOutputBuffers();
			
		}
		else if (encoderIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
		{
			// The audio format feeds tryStartMuxer, which may start the muxer and so let waiting
			// video draining continue.
			audioFormat = audioEncoder.getOutputFormat();
			tryStartMuxer();
		}
		else if (encoderIndex < 0)
		{
			LSOLog.e("unexpected resulttt : "+encoderIndex);
		} 
		else 
		{
		      ByteBuffer encodedData = encoderOutputBuffers[encoderIndex];
		      
		      if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) 
		      {
		    	  audioEncoder.releaseOutputBuffer(encoderIndex, false);
		    	  
		      }
		      else
		      {
		    	  if ( (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)!=0 ) 
				  {
					  audioEncoder.releaseOutputBuffer(encoderIndex, false);
					  return -2;
				  }
		    	  
		    	  // Before the muxer starts, audio buffers are released without being written and
		    	  // 0 is returned.
		    	  if (bufferInfo.size != 0 && encodedData!=null && muxer!=null && muxerStarted==true)
		    	  {
		    		  encodedData.position(bufferInfo.offset);
		    		  encodedData.limit(bufferInfo.offset + bufferInfo.size);
		    		  synchronized (muxerLock) {
						muxer.writeSampleData(audioTrackIndex, encodedData, bufferInfo);
						sampleWritten = true;
					}
		    		  
		    		  audioEncoder.releaseOutputBuffer(encoderIndex, false);
		    		  return bufferInfo.presentationTimeUs;
		    		  
		    	  }
		    	  audioEncoder.releaseOutputBuffer(encoderIndex, false);
		    	  return 0;
		      }
		}
		return -1;
	}
	
	/**
	 * 持续取出视频编码数据, 直到pts达到endTimeUs; 结束或超时时返回最后取出的pts.
	 */
	protected final long drainUntil(long endTimeUs) {
		if (!started) {
			return -1;
		}
		// Up to 50 empty polls, each followed by a 1 ms sleep; when endTimeUs > 1000, a pts at or
		// past it stops early and is returned.
		int count = 50;
		long times = -1;
		long lastTimes = -1;//最后一次取出的pts
		try {
			while (count > 0 && times != -2) {
				times = drainVideoEncoder();
				if (times == -1) { // 没有编码出来。
					count--;
					EncodeUtil.sleepMillis(1);
				} else if (times > 0) {
					if (endTimeUs > 1000 && times >= endTimeUs) {
						break;
					}
					lastTimes = times;
				}
			}
			// On timeout or end of stream the last positive pts is returned, -1 if none.
			if (times <= 0) { // 编码结束或超时
				times = lastTimes;
			}
			if (50 - count > 20) {
				LSOLog.w("after slice end of drain out:" + (50 - count)+ "/50");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		return times;
	}
	 
	public final Surface getInputSurface()
	{
		 // A new surface is created on each call; null unless configureVideo built the encoder.
		 if(videoEncoder!=null&&encoderConfigured==true){
			 return videoEncoder.createInputSurface();
		 } 
		 return null;
	}
	
	/**
	 * 把mediaformat使用进来
	 * @param width
	 * @param height
	 * @param bitrate
	 * @param fps
	 * @param savepath
	 * @throws Exception 
	 */
	public final void configureVideo(int width, int height, int bitrate,int fps, String savepath) throws Exception 
	{
		videoWidth=width;
		videoHeight=height;
		// One-shot flag: when LayerShader.useEditBitrate is set, the bitrate is derived from size
		// and fps and the flag is cleared, so only this call uses it. Otherwise the given bitrate
		// is capped at 3145728 for frames of at most 307200 pixels, e.g. 480×360 (172800 pixels)
		// at 4000000 becomes 3145728.
		if(LayerShader.useEditBitrate==true){ //使用提高过后的比特率.
			videoBitrate=EncodeUtil.getEditBufferSize(videoWidth,  videoHeight,fps);
			LayerShader.useEditBitrate=false;
		}else{
			videoBitrate=bitrate;
			if(videoBitrate >3145728 &&(videoWidth*videoHeight)<=307200 ){
			    videoBitrate=3145728;
			}
		}
		savePath=savepath;
		// Fields above are updated even when already started; the encoder is then left as it is.
		if(started==true){
			LSOLog.w(" configure error!");
			return ;
		}
		MediaFormat mf=null;
		
		// When DrawPad.mediaFormat is set it is used as given, so the width, height, bitrate and
		// fps arguments do not reach the codec.
		if(DrawPad.mediaFormat==null){
			mf=MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
		     mf.setInteger(MediaFormat.KEY_COLOR_FORMAT,MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		     mf.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
		     mf.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
		     mf.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, LayerShader.getIFrameInterval());// 关键帧间隔时间,为0意思是全部是关键帧.
		     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		            mf.setInteger(MediaFormat.KEY_BITRATE_MODE,
		                          MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
		        }
		     
		     try {
				videoEncoder=MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
				videoEncoder.configure(mf,null,null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				encoderConfigured=true;
				videoEnabled=true;
				
			} catch (Exception e) {
				// Any failure is rethrown as a plain Exception naming the size; this path tries no
				// other encoder.
				videoEncoder=null;
				LSOLog.e(" en configure error....width:"+width+" height:"+height+" fps:"+fps+" br:"+bitrate);
				throw new Exception("Video Configure error. configure size : " + width + " x " + height);
			}
		}else{  
			//使用DrawPad的videoformat 进行构建视频编码器.
		    if(DrawPad.mediaFormat!=null){   
		    	  try {
					String mime=DrawPad.mediaFormat.getString(MediaFormat.KEY_MIME);
					// A missing or empty mime falls back to H.264.
					if(mime==null || mime.equals("")){
						mime=MediaFormat.MIMETYPE_VIDEO_AVC;
					}
					videoEncoder=MediaCodec.createEncoderByType(mime);
					videoEncoder.configure(DrawPad.mediaFormat,null,null, MediaCodec.CONFIGURE_FLAG_ENCODE);
					encoderConfigured=true;
					videoEnabled=true;
				} catch (IOException e) {
					 // An IOException clears videoEncoder before being rethrown.
					 videoEncoder=null;
					 LSOLog.e(e.toString());
					 throw e;
				}
		    }
		}
	}
	/**
	 * 写入声音数据到文件 
	 * @param inputdata
	 * @return
	 */
	 public synchronized  final boolean writeAudio(byte[] inputdata){
		 // Feeds one PCM buffer, or end of stream when inputdata is null, then drains the audio
		 // encoder once. Returns false after end of stream, before start, after stop or without an
		 // audio encoder.
		 if(audioEndOfStream==true){ //已经发送了结束标志
			 return false;						
		 }
		 if(started==false){
			 return false;
		 }
		 boolean retb=false;
		 if( (audioEncoder!=null) && (stopped==false) ){
			 // Only buffers of exactly audioBufferSize bytes are queued; any other non-null length
			 // queues nothing and returns false, though the drain below still runs.
			 if(inputdata!=null && (inputdata.length==audioBufferSize)){
					ByteBuffer[] audioInputBuffers = audioEncoder.getInputBuffers();
					
					// Waits at most 100 µs for an input slot; when none is free the data is
					// dropped and false returned.
					int audioInputBufferIndex = audioEncoder.dequeueInputBuffer(100);
					long pts =0;
					if (audioInputBufferIndex >= 0)
					{
						ByteBuffer inputBuffer = audioInputBuffers[audioInputBufferIndex];
						inputBuffer.clear();
						inputBuffer.put(inputdata);
						// Each buffer advances the timestamp by 1024 samples: pts = count × 1024 ×
						// 1000000 / sampleRate, so at 44100 Hz count 1 gives 23219 µs and count 2
						// gives 46439 µs.
						pts=(long)(audioSampleCount++ << 10) * 1000000 / sampleRate;
						audioEncoder.queueInputBuffer(audioInputBufferIndex, 0, inputdata.length, pts, 0);
						retb=true;
					}
					else{
						LSOLog.w("audio data in buffers is fulling feed error!!!");
					}
					
			 }else if(inputdata==null){  //null数据代表end of stream.
			     	retb=false;
					// End of stream is an empty buffer with the EOS flag; audioEndOfStream is set
					// only when it was actually queued, so a later null call can retry when no
					// slot was free.
					int audioBufferIndex = audioEncoder.dequeueInputBuffer(100);
					if (audioBufferIndex < 0)
					{
						LSOLog.w("mediakit sdk audio error. code:w008");
					}
					else{
						audioEncoder.queueInputBuffer(audioBufferIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						audioEndOfStream=true;
						retb=true;
					}
			 }
		
			// One drain per write keeps audio output moving and delivers the audio format that
			// tryStartMuxer waits for.
			drainAudioEncoder(); //如果没有声音的,这里不会执行的. 
		 
	   }
	 
		 
		return retb;
	 }
	/**
	 * 开始合成文件
	 * @throws Exception 
	 */
	public final void start() throws Exception
	{
		// audioEncoder is started here too, so configureAudio must come before start.
		if(started==true)
		{
			LSOLog.w("video yuvEncoder has started, invailable call!");
			return ;
		}
		// Without a configured video encoder and a path it only logs; started stays false and
		// nothing is thrown.
		if( (encoderConfigured==true) && videoEncoder!=null && (savePath!=null) ){
			try {
				muxerStarted= false;
				muxer=new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				videoEncoder.start();
				if(audioEncoder!=null){
					audioEncoder.start();
				}
				started=true;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				started=false;
				e.printStackTrace();
				throw new Exception("code 12812 Error");
			}
			
		}else{
			LSOLog.e("ve not configure."+encoderConfigured+" videoEncoder:"+videoEncoder+"mSavePath"+savePath);
		}
	}

	/**
	 * 合成文件完成
	 */
	public synchronized final void stop(){
		
		// synchronized, so it cannot interleave with writeAudio.
		stopped=true;
		
		if(videoEncoder!=null){
			if(started){
			videoEncoder.stop();
			}
			videoEncoder.release();
			videoEncoder=null;
		}
		if(audioEncoder!=null){
			audioEncoder.stop();
			audioEncoder.release();
			audioEncoder=null;
		}
		if(muxer!=null){
			// muxer.stop needs a started muxer with at least one sample; otherwise only release
			// runs.
			if(muxerStarted==true && sampleWritten==true ){
				muxer.stop();
			}
			muxerStarted=false;
			muxer.release();
			muxer=null;
		}
		
		started=false;
		encoderConfigured=false;
		
	}

	/**
	 * -2 on exception, the same code as end of stream.
	 */
	public final  long drainVideoOnce(){
		try {
			return drainVideoEncoder();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -2;
	}
	
	/*
	 * 
	 * AudioFormat.ENCODING_PCM_16BIT
AudioFormat.ENCODING_PCM_8BIT
音频数据表示:每次播放数据的大小 = 播放频率 X 声道数目 X (量化精度 / 8).
音频量化精度:8bit或16bit

音频声道数目:单声道或立体声
 */
	public final  boolean configureAudio(){
		// Fixed at 44100 Hz stereo AAC-LC, 128000 bit/s; audioBufferSize becomes 2 × 2048 = 4096
		// bytes per writeAudio call.
		channelCount =2;//1:单声道;2:立体声
		sampleRate=44100;
		audioBufferSize=channelCount*2048;
		
		MediaFormat mf=MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
		 mf.setInteger(MediaFormat.KEY_BIT_RATE, 128000);    
  
	     mf.setInteger(MediaFormat.KEY_AAC_PROFILE,MediaCodecInfo.CodecProfileLevel.AACObjectLC);  
	     
	     try {
	    	 audioEncoder=MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
	    	 audioEncoder.configure(mf, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
	    	 // Set only after creation and configuration succeed; audioEnabled makes tryStartMuxer
	    	 // wait for the audio track before starting the muxer.
	    	 encoderConfigured=true;
	    	 audioEnabled=true;
	     } catch (IOException e) {
				e.printStackTrace();
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	public void startMuxer() {
		
		// Does nothing when already started or not configured; with deviceFallback only started is
		// set.
		if(this.started) return;
		if(deviceFallback!=null){ started=true; return; }
		
		if(!configured) return;
		
		try {
			muxerStarted=false;
			// Muxer creation or codec start failures are only logged and leave started false.
			muxer=new MediaMuxer(this.outputPath,  MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			codec.start();
			started=true;
		} catch (Exception e) {
			  LSOLog.e("error while create muxer. info :"+e.toString());
		}
	}
	/**
	 * 启动muxer混合器
	 * @param degree   需要旋转的角度, 0, 90, 180, 270
	 */
	public void startMuxerWithOrientation(int degree) {
		
		if(this.started){
			LSOLog.e("video yuvEncoder has started, invailable call!");
			return;
		}
		// Unlike startMuxer, the not-configured case is logged.
		if(!configured){
			LSOLog.e("video yuvEncoder not configure. please configure video yuvEncoder.!");
			return;
		}
		if(deviceFallback!=null){ started=true; return; }
		try {
			muxerStarted=false;
			muxer=new MediaMuxer(this.outputPath,  MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			// Only 0, 90, 180 and 270 set an orientation hint; any other degree writes no
			// rotation.
			if(degree==0 || degree==90 || degree==180|| degree==270)
				muxer.setOrientationHint(degree);
			codec.start();
			started=true;
		} catch (Exception e) {
			  LSOLog.e("error while startPreview muxer.info :"+e.toString());
		}
	}
	/**
	 * 放入一帧数据,进入编码队列.data为null时表示流结束.
	 * @param data  将要放入编码器的一帧数据
	 * @param presentationTimeUs  时间戳,注意:是US,也就是毫秒增加1000倍
	 */
	public void queueFrame(byte[] data,long presentationTimeUs){
		
		// The fallback gets each frame with its pts, kept in fallbackPts for drainOutput; null
		// only marks the input as ended.
		if(deviceFallback!=null){
			if(data==null){ inputEnded=true; }else{ deviceFallback.writeRawFrame(data, presentationTimeUs); fallbackPts=presentationTimeUs; }
			return;
		}
		// null data queues an empty end-of-stream buffer into the slot from the last dequeueInput;
		// inputEnded then makes dequeueInput return false.
		if(data==null){
			codec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			inputEnded = true;
		}else{
		
			ByteBuffer inputBuf = inputBuffers[inputIndex];
			if (inputBuf.capacity() < data.length) {
			    LSOLog.e("input buf size is error");
			}
			inputBuf.clear();
			inputBuf.put(data);
			codec.queueInputBuffer(inputIndex, 0, data.length, presentationTimeUs, 0);
		}
	
	}
	
	public boolean configure(int width,int height,int frameRate,int bitrate,String path) throws IOException
	{
	
		// Sizes not a multiple of 16 only draw a warning.
		if (width % 16 != 0 || height % 16 != 0) {
			LSOLog.w("WARNING: width or height not multiple of 16");
		}
	    // bitrate 0 is derived from the pixel count by EncodeUtil.bufferSizeForPixels.
	    if(bitrate==0){
	    	bitrate=EncodeUtil.bufferSizeForPixels(width*height);
	    }
		this.outputPath=path;
		
		// 优先选择YUV420SemiPlanar, 其次YUV420Planar, 都不支持时为0
		int colorFormat;
		// Color format search: YUV420SemiPlanar first, then YUV420Planar, else 0; -1 marks that no
		// encoder was found.
		MediaCodecInfo encoderInfo=CompositionBridge.findEncoder(mimeType);
		if(encoderInfo!=null){
			MediaCodecInfo.CodecCapabilities caps=encoderInfo.getCapabilitiesForType(mimeType);
			colorFormat=0;
			for(int format : caps.colorFormats){
				if(format==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar){
					colorFormat=format;
					break;
				}
			}
			if(colorFormat==0){
				for(int format : caps.colorFormats){
					if(format==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar){
						colorFormat=format;
						break;
					}
				}
			}
		}else{
			LSOLog.e( "Unable to find an appropriate codec for " + mimeType);
			colorFormat=-1;
		}
		
		HardwareCheck.logEncoderConfig("raw encoder", width, height, frameRate, bitrate);

		MediaFormat rawFormat = MediaFormat.createVideoFormat(mimeType, width, height);
		rawFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		rawFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		rawFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		rawFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

		// A second lookup picks the route: no encoder sends frames to MediaEncoderCore through
		// configureFallback, whose result is returned.
		MediaCodecInfo info=CompositionBridge.findEncoder(mimeType);
		if(info==null){
			LSOLog.e( "Unable to find an appropriate codec for " + mimeType + ", using ffmpeg");
			return configureFallback(width, height, frameRate, bitrate, path);
		}
		// The codec is created by the found name; exceptions from creation or configure reach the
		// caller and leave configured false.
		codec = MediaCodec.createByCodecName(info.getName());
		codec.configure(rawFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		configured=true;
		return true;
	}
	
	/**
	 * Releases the YUV path: codec.stop only after a successful start, muxer.stop only when the
	 * format change started it. started and configured are cleared but inputEnded is not, so after
	 * an end-of-stream frame dequeueInput keeps returning false on this instance.
	 */
	public void releaseCodec(){
		if(deviceFallback!=null){ deviceFallback.release(); deviceFallback=null; }
	
		if(codec!=null)
		{
			if(started){
				codec.stop();
			}
			codec.release();
			codec=null;
		}
		if(muxer!=null){
			if(muxerStarted){
				muxer.stop();
				muxerStarted=false;
			}
			muxer.release();
			muxer=null;
		}
		started=false;
		configured=false;
	}
	/**
	 * 关闭释放,注意,返回后代表真正关闭
	 */
	public void close(){
		releaseCodec();
	}
	
	/**
	 * Slots are re-fetched each call; the codec waits up to timeoutUs (10 ms) for a free slot, and
	 * false means none came.
	 */
	public boolean dequeueInput(){
		if(inputEnded){
			return false;
		}
		// The fallback needs no slot.
		if(deviceFallback!=null) return true;
		inputBuffers=codec.getInputBuffers();
		inputIndex=codec.dequeueInputBuffer(timeoutUs);
		if(inputIndex>=0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 执行输出操作, 如果写入到混合器后,返回写入的时间戳.返回-2代表到流尾. 返回-1代表输出没有数据.
	 * @return  返回输出的时间戳
	 */
	public long drainOutput(){
		// With the fallback, the last queued pts is reported as if it were encoder output.
		if(deviceFallback!=null) return fallbackPts;
		
		ByteBuffer[] outBuffers=codec.getOutputBuffers();
		MediaCodec.BufferInfo mInfo=new  MediaCodec.BufferInfo();
		// One poll per call, waiting up to 10 ms.
		int index=codec.dequeueOutputBuffer(mInfo, timeoutUs);
		
		if(index==MediaCodec.INFO_TRY_AGAIN_LATER){
			return -1;
		}else if(index==MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){
			outBuffers=codec.getOutputBuffers();
		}else if(index== MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
			// This path has one track, so the track is added and the muxer started right at the
			// format change, with no audio to wait for.
			MediaFormat format=codec.getOutputFormat();
			if(muxer!=null){
				trackIndex = muxer.addTrack(format);
				muxer.start();
				muxerStarted=true;
			}
		}else if(index<0){
			LSOLog.e("unexpected result from yuvEncoder.dequeueOutputBuffer: " + index);
		}else{ 
			ByteBuffer outBuf = outBuffers[index];
			// Codec config buffers are released and reported as -1.
			if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
				codec.releaseOutputBuffer(index, false);
				return -1;
			}
			
			// Data is written whenever size is non-zero; position and limit frame the bytes from
			// offset to offset+size.
			if (mInfo.size != 0 && outBuf!=null && muxer!=null) {
				outBuf.position(mInfo.offset);
				outBuf.limit(mInfo.offset + mInfo.size);
				muxer.writeSampleData(trackIndex, outBuf, mInfo);
			}

			// Release and the end-of-stream check come after the write, so the last buffer's data
			// is written too.
			codec.releaseOutputBuffer(index, false);
			if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				return -2;
			}else{
				return mInfo.presentationTimeUs;
			}
			
		}
		return -1;
	}
	public long drainAll(){
		
		// -1 before startMuxer succeeded; the fallback returns MediaEncoderCore.getNextPtsUs for
		// fallbackPts.
		if(started==false) return -1;
		if(deviceFallback!=null) return deviceFallback.getNextPtsUs(fallbackPts);
		
		// Pulls until end of stream (-2) or 10 empty polls, each followed by a 1 ms sleep, and
		// returns the last positive pts. Example: outputs 33333 and 66666 then ten empty polls
		// return 66666; no output at all returns -1.
		int noOutputCounter =0;
		long lastPts = -1;
		long pts=-1;
		do {
			try {
				pts=drainOutput();
				if (pts == -1) {
					noOutputCounter++;
					EncodeUtil.sleepMillis(1);
				}else if(pts>0){
					lastPts=pts;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		} while (noOutputCounter < 10 && pts!=-2);
		
		return lastPts;
	}

	/** Device stand-in: NV12 frames piped to ffmpeg (MediaEncoderCore) instead of a codec. */
	private boolean configureFallback(int width, int height, int frameRate, int bitrate, String path) {
		// Success sets configured so startMuxer and queueFrame route to MediaEncoderCore with nv12
		// input; failure logs, clears deviceFallback and returns false.
		try {
			deviceFallback = new MediaEncoderCore();
			deviceFallback.configure(width, height, frameRate, bitrate, path);
			deviceFallback.setRawInput("nv12");
			configured = true;
			return true;
		} catch (Exception e) {
			LSOLog.e("VideoEncoder ffmpeg fallback error: " + e);
			deviceFallback = null;
			return false;
		}
	}
}
