/*
 * Runs a YUV re-encode of one video. The setters record crop, output size, time range, speed,
 * bitrate and filter choices; prepare applies them to a FramePool, starts decoding and sets up a
 * YuvVideoEncoder writing to a new temporary file. runLoop then moves decoded frames into the
 * encoder until the source ends or running is cleared, drains and releases the encoder, and
 * deletes the output if a cancel hit while running. The setters take effect only when called
 * before prepare, and prepare must precede runLoop.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * YUV模式的视频编辑驱动.
 *  1.产生FramePool 解码
 *  2.提供设置接口(Crop, scale, 变速, 是否加滤镜等)
 *  3.编码过程,及参数配置.
 *  4.输出接口
 */
public final class VideoYuvDriver {

	  private final Object lock = new Object();
	  /**
	   * Set by prepare and cleared by cancel, cancelNow or the end of runLoop; runLoop checks it
	   * each pass, so a cancel from another thread stops the loop after the current pass.
	   */
	  private AtomicBoolean running = new AtomicBoolean(false);
	  private volatile boolean stopRequested = false;
	// encoder对象
	  private YuvVideoEncoder yuvEncoder;
	  
	// 解码对象
	  private FramePool frameSource;
	  private int frameRateOverride =0;
	  private String outputPath;
	  private boolean canceled = false;
	  private int bitrate = 0;
	  private boolean cropEnabled = false;
	  private int cropX, cropY, cropSize, cropRotate = 0;
	  private long startTime=0, endTime=Long.MAX_VALUE;
	  private int outputWidth=0;
	  private int outputHeight=0;
	  private boolean filterEnabled=false;
	  /**
	   * A frame whose queueing failed; it is retried before any new frame is taken, so frames stay
	   * in order.
	   */
	  private DecodedFrame pendingFrame = null;
	  private long durationUs;
	  private String filePath;
	  
	  private BoxMediaInfo mediaInfo;
	  
      private float playbackSpeed=1.0f;
      /**
       * Receives each output time from runLoop; may be null.
       */
      protected  FrameTimeListener listener = null;
	  public  VideoYuvDriver(BoxMediaInfo info) {
		  
		    filePath=info.filePath;
		    mediaInfo=info;
		    durationUs=info.getDurationUs();
		  
	  }
	  /**
	   * null until prepare has created the frame pool.
	   */
	  public final Bitmap getCurrentFrame(){
		  if(frameSource!=null){
			  return frameSource.getBitmap();
		  }
		  return null;
	  }
	  public final void setBitrate(int bitrate){
		  this.bitrate=bitrate;
	  }
	  
	  /**
	   * The speed applies only when slice is positive; see prepare.
	   */
	  public final void  setSpeed(int  slice, float speed){
		  frameRateOverride=slice;
		  playbackSpeed=speed;
	  }
	  public final void  setOutputSize(int width, int height){
		  if(width>0 && height >0){
			  outputWidth=width;
			  outputHeight=height;
		  }
	  }
	  /*
	   * 用于裁剪
	   */
	  public final  void setCropRegion(int cropX, int cropY, int cropSize, int cropRotate){
			  this.cropEnabled=true;
			  this.cropX=cropX;
			  this.cropY=cropY;
			  this.cropSize=EncodeUtil.alignToEven(cropSize);  
			  this.cropRotate=cropRotate;
	  }
	  //设置时间的裁剪范围
	  public final void  setTimeRange(long startUs, long endUs){
		  startTime=startUs;
		  endTime=endUs;
		  // durationUs follows the range, e.g. 2000000 to 5000000 gives 3000000.
		  this.durationUs =endUs-startUs;
	  }
	  
	  /**
	   * 设置使用滤镜.
	   */
	  public final void  enableFilter(){
		  filterEnabled=true;
	  }
	  /**
	   *  对象配置完成后,调用这个prepare方法进行准备工作
	   * @throws IOException
	   */
	  public final void prepare() throws IOException {
		  
		   frameSource=new FramePool(mediaInfo);
		  
		   outputPath = FileUtils2.newTempFilePath();
		//参数配置细节
		   yuvEncoder=new YuvVideoEncoder();
		   
		  // bitrate 0 means derive it from the source pixel count.
		  if(bitrate==0){
			  bitrate=EncodeUtil.pickBufferSize( mediaInfo.vWidth* mediaInfo.vHeight,bitrate);
		  }
		  if(cropEnabled){
			  frameSource.setCropRect(cropX, cropY, cropSize, cropRotate);
		  }
		  
		  if(outputWidth>0 && outputHeight >0){
			  frameSource.setOutputSize(outputWidth, outputHeight);
		  }
		  
           // Rotation in the frame pool is turned off only when neither crop nor output size is
           // set.
           if(cropEnabled || outputWidth>0 || outputHeight>0){
        	   
           }else{
        	   frameSource.rotateEnabled=false;
           }
		  
		//设置时间范围
		   frameSource.seekSlice(startTime, endTime);
		//变速
		   if(frameRateOverride>0){
			   frameSource.setSlices(frameRateOverride, playbackSpeed);
		   }
		   
		   frameSource.start(); //开始解码
		   
		   if(filterEnabled){
			   LayerShader.enableYuvFilter();
		   }
		 //配置编码器
		   if(outputHeight>0 && outputWidth>0){
			   // Encoder size comes from the output size if set, else the source size with its
			   // rotation angle passed to the muxer, else the crop values.
			   yuvEncoder.configure(outputWidth, outputHeight, bitrate, (int) mediaInfo.vFrameRate, outputPath);
			   yuvEncoder.startMuxer();
		   }else if(cropEnabled==false){
			   yuvEncoder.configure(mediaInfo.vWidth, mediaInfo.vHeight, bitrate, (int) mediaInfo.vFrameRate, outputPath);
			   yuvEncoder.startMuxerWithOrientation((int) mediaInfo.vRotateAngle);
		   }else{
				  yuvEncoder.configure(cropSize, cropRotate, bitrate, (int) mediaInfo.vFrameRate, outputPath);
				  yuvEncoder.startMuxer();
		   }
		   // running is set only after every step above succeeded.
		   running.set(true);
	  }

	  /**
	   * 编码循环, 直到解码结束或被取消
	   */
	public final void runLoop() {

		// Each pass queues at most one frame and reads encoder output once, even when nothing was
		// queued, reporting any output time ≥ 0 to the listener.
		while (true) {
			if ((frameSource == null) || frameSource.isLastFrame() || !running.get()) {
				break;
			}
			final boolean wasPending = pendingFrame != null;
			boolean success;
			if (wasPending) {
				success = yuvEncoder.queueInputFrame(pendingFrame.data, pendingFrame.pts);
				if (success) {
					pendingFrame = null;
				}
			} else if (frameSource.hasFrame()) {
				pendingFrame = frameSource.takeFrame();
				if (pendingFrame != null && pendingFrame.data != null) {
					success = yuvEncoder.queueInputFrame(pendingFrame.data, pendingFrame.pts);
					if (success) {
						pendingFrame = null;
					}
				}
			}
			final long CurrentTimeUs;
			if ((CurrentTimeUs = yuvEncoder.readOutputBuffer()) >= 0) {
				if(listener!=null){
					listener.onFrameTime(CurrentTimeUs);
	          }
	       }
	    }

		// After the loop the source is released and the encoder drained and released; the output
		// file is deleted only when a cancel happened while running.
		if (frameSource != null) {
			frameSource.release();
		}
		
		yuvEncoder.drainEncoder();
		yuvEncoder.release();
		yuvEncoder = null;
		if (canceled) {
			FileUtils2.deleteFile(outputPath);
			LSOLog.d("Video YUV driver canceled...");
		}
		running.set(false);
	}
	//如果已经生成则会有值
	   public final String getOutputPath(){
		   return outputPath;
	   }
	  /**
	   * Only a running driver is marked canceled; the frame pool's converter is released either
	   * way, and runLoop does the file cleanup.
	   */
	  public final void cancel() {
		if (running.get()) {
			canceled = true;
			running.set(false);
		}
		if(frameSource!=null){
			frameSource.releaseConverter();
		}
	}
	   /**
	    * Same steps as cancel.
	    */
	   protected final void cancelNow() {
		if (running.get()) {
			canceled = true;
			running.set(false);
		}
		if(frameSource!=null){
			frameSource.releaseConverter();
		}
		
	}
}
