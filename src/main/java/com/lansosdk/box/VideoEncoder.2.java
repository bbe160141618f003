package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/***
 * 
 * 1,queue frame 仅仅是入队,然后调用者,要不停的调用drainXXX方法来获取要编码的真正输出结果,
 * 
 * 2,关闭方式: 程序调用close方法关闭后,没有处理队列里还有的帧,直接强制就关闭了.
 *
 */
public final class VideoEncoder {

	/**
	 * Order of use: configure, then startMuxer*, then repeat dequeueInput/queueFrame with
	 * drainOutput, then drainAll, then close.
	 */
	private MediaCodec codec;
	/**
	 * Microsecond timeout for both the input and the output dequeue.
	 */
	private final int timeoutUs=10000; // 10ms
	private static String mimeType="video/avc";

	private ByteBuffer[] inputBuffers;
	private int inputIndex;
	private boolean inputEnded;

	private int trackIndex=-1;
	private boolean configured=false;
	private boolean started=false;
	private boolean muxerStarted=false;
	private String outputPath=null;
	private MediaMuxer muxer=null;

	private int iFrameInterval=1;
	public VideoEncoder() {
		inputEnded = false;
		inputIndex = -1;
	}
	
	/**
	 * Does nothing unless configured and not yet started. The muxer itself only starts when
	 * drainOutput sees the output format.
	 */
	@SuppressWarnings("deprecation")
	public void startMuxer() {
		
		if(this.started) return;
		
		if(!configured) return;
		
		try {
			muxerStarted=false;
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
		if(!configured){
			LSOLog.e("video yuvEncoder not configure. please configure video yuvEncoder.!");
			return;
		}
		try {
			muxerStarted=false;
			muxer=new MediaMuxer(this.outputPath,  MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			// Any other degree is ignored, and no hint is written.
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
		
		// Uses the index from the last dequeueInput that returned true. Null data sends end of
		// stream, after which dequeueInput always returns false.
		if(data==null){
			codec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			inputEnded = true;
		}else{
		
			ByteBuffer inputBuf = inputBuffers[inputIndex];
			// Oversized data is only logged, and ByteBuffer.put then throws
			// BufferOverflowException.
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
	
		if (width % 16 != 0 || height % 16 != 0) {
			LSOLog.w("WARNING: width or height not multiple of 16");
		}
	    // A bitrate of 0 means it is derived from the pixel count.
	    if(bitrate==0){
	    	bitrate=EncodeUtil.bufferSizeForPixels(width*height);
	    }
		this.outputPath=path;
		
		// 优先选择YUV420SemiPlanar, 其次YUV420Planar, 都不支持时为0
		int colorFormat;
		MediaCodecInfo encoderInfo=CompositionBridge.findEncoder(mimeType);
		if(encoderInfo!=null){
			MediaCodecInfo.CodecCapabilities caps=encoderInfo.getCapabilitiesForType(mimeType);
			colorFormat=0;
			// Semi-planar is preferred, then planar. If neither is listed the format stays 0. With
			// no encoder at all it is -1, and line 540 returns false anyway.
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
		// MediaFormat reads this as seconds between key frames.
		rawFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

		MediaCodecInfo info=CompositionBridge.findEncoder(mimeType);
		if(info==null){
			LSOLog.e( "Unable to find an appropriate codec for " + mimeType);
			return false;
		}
		codec = MediaCodec.createByCodecName(info.getName());
		// Configured but not started; codec.start() happens in startMuxer.
		codec.configure(rawFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		configured=true;
		return true;
	}
	
	/**
	 * stop() is called only on a started codec or muxer, since MediaMuxer.stop on a muxer that
	 * never started throws. The flags are reset so configure can run again.
	 */
	public void releaseCodec(){
	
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
	 * The input buffer array is fetched again on each call. Returns false on timeout or after end
	 * of stream.
	 */
	public boolean dequeueInput(){
		if(inputEnded){
			return false;
		}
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
		
		// -1 is also returned for buffer or format changes, so callers just poll again.
		ByteBuffer[] outBuffers=codec.getOutputBuffers();
		MediaCodec.BufferInfo mInfo=new  MediaCodec.BufferInfo();
		int index=codec.dequeueOutputBuffer(mInfo, timeoutUs);
		
		if(index==MediaCodec.INFO_TRY_AGAIN_LATER){
			return -1;
		}else if(index==MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){
			outBuffers=codec.getOutputBuffers();
		}else if(index== MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
			MediaFormat format=codec.getOutputFormat();
			if(muxer!=null){
				// The track can only be added once the codec reports its real output format. The
				// muxer must have its track before start().
				trackIndex = muxer.addTrack(format);
				muxer.start();
				muxerStarted=true;
			}
		}else if(index<0){
			LSOLog.e("unexpected result from yuvEncoder.dequeueOutputBuffer: " + index);
		}else{ 
			ByteBuffer outBuf = outBuffers[index];
			// Codec config data is skipped because the track format added above already carries
			// it.
			if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
				codec.releaseOutputBuffer(index, false);
				return -1;
			}
			
			if (mInfo.size != 0 && outBuf!=null && muxer!=null) {
				// Limits the write to the valid bytes of the buffer.
				outBuf.position(mInfo.offset);
				outBuf.limit(mInfo.offset + mInfo.size);
				muxer.writeSampleData(trackIndex, outBuf, mInfo);
			}

			codec.releaseOutputBuffer(index, false);
			if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				return -2;
			}else{
				return mInfo.presentationTimeUs;
			}
			
		}
		return -1;
	}
	/**
	 * Ends after 10 empty polls, each up to 10 ms plus a 1 ms sleep, or at end of stream. Returns
	 * the last positive pts, or -1 if not started or on an exception.
	 */
	public long drainAll(){
		
		if(started==false) return -1;
		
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
	
}
