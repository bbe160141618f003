/*
 * Encodes raw YUV frames to an H.264 MP4, either through a device MediaCodec writing into a
 * MediaMuxer or, when no H.264 encoder exists, through a MediaEncoderCore fed NV21 frames. Calls
 * go in order: configure, then startMuxer or startMuxerWithOrientation, then queueInputFrame per
 * frame (null to end) with readOutputBuffer or drainEncoder pulling output, and finally release.
 * The muxer is created at start but only started once the codec reports its output format and the
 * video track is added. Each method checks deviceFallback first, so with it the codec and muxer
 * are never touched.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 
 * yuv 编码器,支持的输入颜色格式为 19(YUV420P) 和 21, 优先选择21.
 * 
 * 不能多线程使用本对象
 */

public final class YuvVideoEncoder {

	/**
	 * 10 ms, in microseconds as dequeueOutputBuffer expects.
	 */
	private final int timeoutUs = 10000;//等待输出超时时间;

	// parameters for the encoder
	private  MediaCodec  codec;
	
	/**
	 * Set when the output format arrives and used for every written sample.
	 */
	private int  videoTrackIndex=-1;  //视频的轨道编号.
	
	private String  mimeType="video/avc";
	
	private boolean configured = false;
	private boolean started = false;
	
	

	private boolean muxerStarted = false;
	/**
	 * 21 or 19 after a codec configure; queueInputFrame swaps chroma bytes only for 21.
	 */
	private int selectedColorFormat = 0;
	private String  outputPath=null;
	/** device stand-in: the frames go to ffmpeg when the device has no H.264 codec */
	private MediaEncoderCore deviceFallback;
	/**
	 * Timestamp of the last frame handed to the fallback; -1 until one is written.
	 */
	private long fallbackPts = -1;

	private MediaMuxer muxer = null;
	/**
	 * Once true, queueInputFrame refuses further frames for the life of this object.
	 */
	private boolean inputEnded = false;

	public YuvVideoEncoder() {
	}

	/**
	 * For encoding, checks to see if the encoder supports the specified color format.
	 * 返回支持的格式,如果是19就代表支持yuv420p, 如果是21就代表是NV21. 都不支持时返回0.
	 */
	private static int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
		
		
		MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
		// Two passes so 21 wins even when 19 is listed first; e.g. a list [19, 21] returns 21.
		for (int i = 0; i < capabilities.colorFormats.length; i++) {
			int colorFormat = capabilities.colorFormats[i];
			if (21==colorFormat) {   //NV21格式.
				LSOLog.d("select NV21 for yuvEncoder");
				return colorFormat;
			}
		}
		
		for (int i = 0; i < capabilities.colorFormats.length; i++) {
			int colorFormat = capabilities.colorFormats[i];
			if (19==colorFormat) {
				LSOLog.d("select YUV420P for yuvEncoder");
				return colorFormat;
			}
		}
		
		return 0;
	}

	/**
	 * Returns the first codec capable of encoding the specified MIME type, or null if no
	 * match was found.
	 */
	private static MediaCodecInfo findEncoder(String mimeType) {
		// Walks codecs in platform order and returns the first encoder whose type list contains
		// the MIME type, ignoring case.
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			if (!codecInfo.isEncoder()) {
				continue;
			}

			String[] types = codecInfo.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mimeType)) {
					return codecInfo;
				}
			}
		}
		return null;
	}

	/**
	 * 检查编码器是否支持NV21格式
	 * 
	 * @return
	 */
	static public boolean supportsNv21() {
		// Checks the same first H.264 encoder that configure would pick.
		MediaCodecInfo codecInfo = findEncoder("video/avc");
		if (codecInfo == null) {
			return false;
		}
		MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
		for (int i = 0; i < capabilities.colorFormats.length; i++) {
			int colorFormat = capabilities.colorFormats[i];
			if (21==colorFormat) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置视频输出的时候的旋转角度, 并启动编码器
	 * 
	 * 只有角度[0, 90, 180, 270]会设置到muxer上.<br> 
	 * 
	 * @param orientation
	 */
	public final void startMuxerWithOrientation(int orientation) {

		if (started) {
			LSOLog.w("video yuvEncoder has started, invailable call!");
			return;  //已经启动.
		}
		if (!configured) {
			LSOLog.w("video yuvEncoder not configure. please configure video yuvEncoder.!");
			return;  //未配置
		}
		// With the fallback no codec or muxer exists, so only the started flag is set.
		if (deviceFallback != null) { started = true; return; }
		
		try {
			 muxerStarted=false;
			MediaMuxer mux = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			// Other angles give the file no rotation hint; the codec still starts.
			if (orientation == 0 || orientation == 90 || orientation == 180 || orientation == 270) {
				mux.setOrientationHint(orientation);
			}
			this.muxer = mux;
			// The muxer is not started here; readOutputBuffer starts it after adding the track, as
			// MediaMuxer needs its tracks before start.
			codec.start();

			started = true;

		} catch (Exception e) {
			// On an exception started stays false, so a later call can try again.
			LSOLog.e("error while releasing muxer", e);
		}

	}

	/**
	 * start the media mux
	 */
	public final void startMuxer() {

		if (started) {
			LSOLog.w("video yuvEncoder has started, invailable call!");
			return;  //已经启动.
		}
		if (!configured) {
			LSOLog.w("video yuvEncoder not configure. please configure video yuvEncoder.!");
			return;  //未配置
		}
		if (deviceFallback != null) { started = true; return; }
		
		try {
			 muxerStarted=false;
			this.muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			codec.start();
			started = true;

		} catch (Exception e) {
			LSOLog.e("error while releasing muxer", e);
		}
	}



	
	/**
	 * 配置本地参数,准备编码
	 * 
	 * @param width
	 * @param height
	 * @param bitrate
	 * @param fps
	 * @param outputPath 合成后的结果
	 * @return
	 * @throws IOException
	 * 
	 * 返回true表示是都配置成功。
	 */
	public final boolean configure(int width, int height, int bitrate, int fps, String outputPath)
			throws IOException {
		// Sizes that are not multiples of 16 only log a warning; configuration continues.
		if (width % 16 != 0 || height % 16 != 0) {
			LSOLog.w("WARNING: width or height not multiple of 16");
		}

		this.outputPath = outputPath;

		MediaCodecInfo codecInfo = findEncoder(mimeType);
		if (codecInfo == null) {
			LSOLog.e("Unable to find an appropriate codec for " + mimeType + ", using ffmpeg");
			// A missing H.264 encoder switches to the fallback instead of failing.
			return configureFallback(width, height, bitrate, fps, outputPath);
		}
		// Find a color profile that the codec supports
		int colorFormat =selectColorFormat(codecInfo, mimeType);
		if(colorFormat==0){
			// Thrown when the encoder lists neither 21 nor 19.
			throw new IOException(" Data Encoder not support this  color format.");
		}
		selectedColorFormat = colorFormat;
		
		
		MediaFormat videoFormat = MediaFormat.createVideoFormat(mimeType, width, height);

		videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,colorFormat);

		// The flag is static and cleared after one use, so only the next configure in the process
		// replaces the caller's bitrate.
		if(LayerShader.useSuggestedBitrate){
			
			bitrate=EncodeUtil.getEditBufferSize(width, height, fps);
			
			LayerShader.useSuggestedBitrate=false;
		}
		
		videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		// The frame rate key is fixed at 25; fps is only logged on this path and used by the
		// fallback.
		videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
		videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, LayerShader.getIFrameInterval());
		
		LSOLog.d("yuv encoder configure param is :"+width+"x"+height+" fps:"+fps+" br: "+bitrate);
		
		codec = MediaCodec.createByCodecName(codecInfo.getName());
		// No surface is passed, so frames arrive through input ByteBuffers.
		codec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

		// configured gates both start methods.
		configured = true;
		return true;
	}

	/**
	 * queue the input data ,byte[] data
	 * 
	 * @param data 为null时表示输入结束
	 * @param pts
	 * @return
	 */
	public final boolean queueInputFrame(byte[] data, long pts) {
		// After end of input every call returns false.
		if (inputEnded)
			return false;
		if (deviceFallback != null) {
			// Each non-null frame is written at once and its pts kept for readOutputBuffer and
			// drainEncoder.
			if (data == null) { inputEnded = true; } else { deviceFallback.writeRawFrame(data, pts); fallbackPts = pts; }
			return true;
		}

		boolean hasput = false;
		ByteBuffer[] inputBufs = codec.getInputBuffers();
		// Waits up to 10 ms for a free input buffer; if none comes, false is returned and the
		// frame is not queued, so the caller has to offer it again.
		int inputBufIndex = codec.dequeueInputBuffer(10000);
		if (inputBufIndex >= 0) {
			hasput = true;

			if (data == null) { // 如果输入的数据是null把编码器的输入标志设为结束.
				// End of stream is an empty buffer flagged BUFFER_FLAG_END_OF_STREAM, which later
				// makes readOutputBuffer return -2.
				codec.queueInputBuffer(inputBufIndex, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				inputEnded = true;
			} else {
				ByteBuffer inputBuf = inputBufs[inputBufIndex];

				if (inputBuf.capacity() < data.length) {
					LSOLog.e("inputbuf length is error");
				}
				// clear resets position and limit so the frame is copied from offset 0.
				inputBuf.clear();
				inputBuf.put(data);
				if (selectedColorFormat == 21) {
					// The swap runs on the codec buffer after the copy, so the caller's array is
					// left unchanged.
					swapChroma(inputBuf, data.length);
				}

				codec.queueInputBuffer(inputBufIndex, 0, data.length, pts, 0);
			}
		}

		return hasput;
	}

	/**
	 * 读取编码器的全部输出, 返回最后一个大于0的时间戳.
	 */

	protected final long drainEncoder() {
		if (deviceFallback != null) return deviceFallback.getNextPtsUs(fallbackPts);

		// Draining stops after 10 empty polls in total, not in a row, or at end of stream; status
		// results such as a format change also return -1 and count. Example: outputs at 40000 and
		// 80000 then ten empty polls return 80000; each empty poll waits up to timeoutUs plus a 1
		// ms sleep.
		int tryAgainCount = 0; //默认尝试0次
		long lastPts = -1;
		long terminalPts = -1;
		if (!started) {
			return -1;
		}
		while (tryAgainCount < 10 && lastPts != -2) { // 超过这些次数或读到结束标志说明结束.
			try {
				lastPts = readOutputBuffer();
				if (lastPts == -1) {
					tryAgainCount++;
					EncodeUtil.sleepMillis(1);
				} else if (lastPts > 0) {
					// Only positive timestamps are kept, so a lone frame at 0 leaves the result at
					// -1.
					terminalPts = lastPts; //获得了最大值
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception ends draining with -1.
				return -1;
			}
		}
		return terminalPts;
	}
	/**
	 * 从编码器内读取流到muxer内;
	 * 
	 * @return 输出帧的时间戳; -1表示没有输出帧, -2表示结束
	 */
	public final long readOutputBuffer() {
		// With the fallback no output is read; the last written pts is returned.
		if (deviceFallback != null) return fallbackPts;

		ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
		MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

		long videopts = -1;
		int encoderStatus = codec.dequeueOutputBuffer(mBufferInfo, timeoutUs);

		if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
		} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			// This call still returns -1; the next call fetches the array again at its start.
			encoderOutputBuffers = codec.getOutputBuffers();
		} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			MediaFormat newFormat = codec.getOutputFormat();

			if (muxer != null) {
				// The track is added from the codec's actual output format and the muxer starts
				// right after; no sample can be written before this.
				videoTrackIndex = muxer.addTrack(newFormat); //添加视频轨
				muxer.start();  //start;
				muxerStarted=true;
			}
		} else if (encoderStatus < 0) {
			LSOLog.e("unexpected result from yuvEncoder.dequeueOutputBuffer: " + encoderStatus);
			// let's ignore it //接收未期望值, 忽略
		} else {

			ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];

			if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
				// The codec config data was pulled out and fed to the muxer
				// when we got the INFO_OUTPUT_FORMAT_CHANGED status.
				// Ignore it.
				codec.releaseOutputBuffer(encoderStatus, false);
			} else {
				if (mBufferInfo.size != 0) {

					// Samples are written only with data, a non-negative timestamp and a muxer;
					// the buffer is released in every case.
					if (encodedData != null && mBufferInfo.presentationTimeUs >=0) {
						if (muxer != null) {
							// position and limit restrict the write to the bytes the codec
							// reported as valid.
							encodedData.position(mBufferInfo.offset);
							encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
							muxer.writeSampleData(videoTrackIndex, encodedData, mBufferInfo);
						}
					}
				}

				codec.releaseOutputBuffer(encoderStatus, false);
				if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					// -2 tells drainEncoder to stop.
					videopts = -2; // 表示退出了
				} else {
					// The pts is returned even when an empty buffer wrote nothing.
					videopts = mBufferInfo.presentationTimeUs;

				}
			}

		}
		return videopts;
	}




	/**
	 * release the encoder
	 */
	public final void release() {
		if (deviceFallback != null) { deviceFallback.release(); deviceFallback = null; }

		if (codec != null) {
			// MediaCodec.stop is only valid after start, hence the check.
			if (started) {
				codec.stop();
			}
			codec.release();
			codec = null;
		}

		if (muxer != null) {
			try {
				// MediaMuxer.stop throws if the muxer never started, which is the case when no
				// output format arrived.
				if(muxerStarted){
					muxer.stop();
					muxerStarted=false;
				}
				
				muxer.release();
				muxer = null;

			} catch (Exception e) {
				LSOLog.e("error while releasing muxer", e);
			}
		}

		// Clearing both flags lets configure and start be called again.
		started = false;
		configured = false;

	}


	/** Format 21 expects U before V; NV21 frames carry V before U, so each chroma pair is swapped. */
	private static void swapChroma(ByteBuffer buf, int length) {
		// Starts after the luma plane, taken as two thirds of the frame: a 1280x720 frame has
		// length 1382400, so swapping starts at 921600 and each following byte pair is exchanged;
		// i+1<length leaves an odd last byte untouched.
		for (int i = length * 2 / 3; i + 1 < length; i += 2) {
			byte u = buf.get(i);
			buf.put(i, buf.get(i + 1));
			buf.put(i + 1, u);
		}
	}

	/** Device stand-in: NV21 frames (as decoded) piped to ffmpeg (MediaEncoderCore) instead of a codec. */
	private boolean configureFallback(int width, int height, int bitrate, int fps, String path) {
		try {
			deviceFallback = new MediaEncoderCore();
			// An fps of 0 or less becomes 25 here.
			deviceFallback.configure(width, height, fps > 0 ? fps : 25, bitrate, path);
			// The fallback takes nv21 input, and no chroma swap is done on this path.
			deviceFallback.setRawInput("nv21");
			configured = true;
			return true;
		} catch (Exception e) {
			LSOLog.e("YuvVideoEncoder ffmpeg fallback error: " + e);
			// On failure deviceFallback is null and configured stays false.
			deviceFallback = null;
			return false;
		}
	}
}
