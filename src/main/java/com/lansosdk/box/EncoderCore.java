/*
 * Encodes surface-drawn video into an H.264 MPEG-4 file with MediaCodec and MediaMuxer, or hands
 * the work to MediaEncoderCore when creating or configuring the codec throws. The caller runs
 * configureVideo, takes the surface from getInputSurface, calls start, pulls output with
 * drainUntil or drainVideoOnce while drawing, and ends with stop. drainVideoEncoder is the shared
 * pull step: it starts the muxer when the encoder first reports its output format, then writes
 * each data buffer to the single video track. Once deviceFallback is set, the public methods
 * forward to it instead.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * 写下文件的编码部分.
 * 
 */
public final class EncoderCore {
	
	private boolean started=false;//是否已经开始了。
	private MediaCodec videoEncoder=null;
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
	 * Held around each writeSampleData call; track setup and muxer start use the object's own
	 * monitor instead.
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
	
	private int audioBufferSize=4096;

	/** device stand-in: drawn frames go to ffmpeg when the device has no H.264 codec */
	private MediaEncoderCore deviceFallback;

	public EncoderCore() {
		super();
		started=false;
		encoderConfigured=false;
	}

	/**
	 * True when the muxer runs or no video track exists yet; in the second case drainVideoEncoder
	 * still dequeues so it can see the format change that starts the muxer.
	 */
	private boolean canStartMuxer(){
		synchronized (this) {
			if(muxerStarted){ //已经启动成功,为true.
				return true;
			}
			if( videoTrackAdded==false){ ///视频轨道没有加入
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
	 * 其它表示编码出的帧的pts
	 */
	private long drainVideoEncoder(){
		// Polling before start returns -1 and touches no codec.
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
			// Waits up to 10000 µs per poll; the loop repeats only for buffer-change,
			// format-change and unexpected negative codes, so it leaves on a real buffer or a
			// timeout.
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
				// MediaMuxer.addTrack must come before start, so the track is added and the muxer
				// started here once; a repeated format change leaves the muxer untouched.
				videoFormat = videoEncoder.getOutputFormat();
				synchronized (this) {
					if( (!muxerStarted) && (videoEnabled) && (!videoTrackAdded)&&(videoFormat!=null)){
						videoTrackIndex = muxer.addTrack(videoFormat);
						videoTrackAdded=true;
						muxer.start();
						muxerStarted = true;
					}
					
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
		// Config buffers are released unwritten and reported as -1, so drainUntil counts them as
		// an empty poll.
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
		
		// Position and limit narrow the buffer to the encoded bytes, e.g. offset 0 and size 5120
		// expose bytes 0 to 5119.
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
		// A data buffer's pts is returned even when nothing was written, for example when size is
		// 0.
		return bufferInfo.presentationTimeUs;
		
	}
	
	
	/**
	 * 持续取出视频编码数据, 直到pts达到endTimeUs; 结束或超时时返回最后取出的pts.
	 */
	protected final long drainUntil(long endTimeUs){
		// With deviceFallback set the pts comes from MediaEncoderCore and no codec is polled.
		if(deviceFallback!=null) return deviceFallback.getNextPtsUs(endTimeUs);
		if(!started){
			return -1;
		}
		// count bounds the empty polls: each -1 costs one count and a 1 ms sleep on top of the 10
		// ms dequeue wait, so 50 empty polls end the call.
		int count=50;
		long  times=-1;
		long lastTimes=-1;//最后一次取出的pts
		
		try {
			while((count >0)&&times!=-2){
				times=drainVideoEncoder();
				if(times==-1){ // 没有编码出来。
					count--;
					EncodeUtil.sleepMillis(1);
				}else if(times>0){
					// Stops when a frame reaches endTimeUs and returns that frame's pts; endTimeUs
					// of 1000 or less never stops early. Example: endTimeUs 1000000 with output
					// pts 966666 then 1000000 returns 1000000.
					if (endTimeUs>1000 && times>=endTimeUs) {
						break;
					}
					lastTimes=times;
				}
			}
			// On timeout (-1) or end of stream (-2) the last positive pts is returned, or -1 if
			// none came out; a pts of exactly 0 is never kept in lastTimes.
			if(times<=0){ // 编码结束或超时
				times=lastTimes;
			}
			
			if(50-count>20){
				LSOLog.w("after slice end of drain out:"+(50-count)+"/50");
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			// Any exception from the codec or muxer ends the drain with -1.
			return -1;
		}
		return times;
	}
	
	
	 
	/**
	 * createInputSurface runs afresh on each call, and MediaCodec allows it only between configure
	 * and start, so take the surface once before start; null when not configured.
	 */
	public final Surface getInputSurface()
	{
		 if(deviceFallback!=null) return deviceFallback.getInputSurface();
		 if(videoEncoder!=null&&encoderConfigured==true){
			 return videoEncoder.createInputSurface();
		 } 
		 return null;
	}
	
	/**
	 * 配置视频编码器
	 * @param width
	 * @param height
	 * @param bitrate
	 * @param fps
	 * @param savepath
	 * @throws Exception 
	 */
	public final void configureVideo(int width, int height, int bitrate,int fps, String savepath) throws Exception 
	{
		// The bitrate argument does not reach the format: videoBitrate is derived by
		// EncodeUtil.getEditBufferSize from size and fps, and bitrate appears only in the error
		// log.
		videoWidth=width;
		videoHeight=height;
		videoBitrate=EncodeUtil.getEditBufferSize(videoWidth,  videoHeight,fps);
		savePath=savepath;
		// The fields above are updated even when already started; the encoder is left as it is in
		// that case.
		if(started==true){
			LSOLog.w(" configure error!");
			return ;
		}
		MediaFormat mf=MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
	     mf.setInteger(MediaFormat.KEY_COLOR_FORMAT,MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
	     mf.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
	     mf.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
	     // 0 asks for every frame to be a key frame.
	     mf.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0);         // 关键帧间隔时间, 单位秒
	     // Constant-bitrate mode is requested only on API 21 and later, where KEY_BITRATE_MODE
	     // exists.
	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            mf.setInteger(MediaFormat.KEY_BITRATE_MODE,
	                          MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
	        }
	     // Any failure in creating or configuring the codec switches to MediaEncoderCore with the
	     // same size, fps and derived bitrate; an exception from that setup propagates out of
	     // configureVideo.
	     try {
			videoEncoder=MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			videoEncoder.configure(mf,null,null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			encoderConfigured=true;
			videoEnabled=true;
		} catch (Exception e) {
			videoEncoder=null;
			LSOLog.e(" en configure error....width:"+width+" height:"+height+" fps:"+fps+" br:"+bitrate+", using ffmpeg");
			deviceFallback=new MediaEncoderCore();
			deviceFallback.configure(width, height, fps, videoBitrate, savepath);
		}
	}
	
	
	
	/**
	 * 开始合成文件
	 * @throws Exception 
	 */
	public final void start() throws Exception
	{
		// A second call only logs.
		if(started==true)
		{
			LSOLog.w("video yuvEncoder has started, invailable call!");
			return ;
		}
		// With deviceFallback only the started flag is set; no muxer or codec is created here.
		if(deviceFallback!=null){ started=true; return; }
		// Needs a configured encoder and a path; otherwise it only logs and returns without
		// throwing, leaving started false.
		if( (encoderConfigured==true) && videoEncoder!=null && (savePath!=null) ){
			try {
				muxerStarted= false;
				muxer=new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				videoEncoder.start();
				started=true;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				// Muxer creation or codec start failures leave started false and surface as a
				// generic Exception carrying only a code; the cause is only in the log.
				started=false;
				e.printStackTrace();
				LSOLog.e(" start after error. "+e);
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
		
		// synchronized so teardown does not interleave with the muxer setup done under the same
		// monitor in drainVideoEncoder.
		stopped=true;
		if(deviceFallback!=null){ deviceFallback.release(); deviceFallback=null; }
		
		if(videoEncoder!=null){
			// The codec is stopped only if start succeeded, but released in every case.
			if(started){
			videoEncoder.stop();
			}
			videoEncoder.release();
			videoEncoder=null;
		}
		
		if(muxer!=null){
			// muxer.stop runs only when the muxer was started and got at least one sample; release
			// follows either way.
			if(muxerStarted==true && sampleWritten==true){
				muxer.stop();
			}
			muxerStarted=false;
			muxer.release();
			muxer=null;
		}
		// With both flags cleared and videoEncoder null, start only logs until configureVideo runs
		// again.
		started=false;
		encoderConfigured=false;
		
	}

	public final  long drainVideoOnce(){
		// The fallback reports MediaEncoderCore's duration here rather than a pts.
		if(deviceFallback!=null) return deviceFallback.getDurationUs();
		try {
			return drainVideoEncoder();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An exception is reported as -2, the same code as end of stream.
		return -2;
	}
}
