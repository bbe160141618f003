/*
 * Processes one input video in a single background pass. Callers first set a cut range, crop,
 * scale, bitrate, volume, overlay layers and filters; start() then either answers at once when
 * nothing needs changing or spawns a thread that executes run(). run() decides how audio is
 * handled, re-encodes the video through a GPU engine or a YUV driver when needed, merges the audio
 * back in, deletes intermediate files and posts completion or error messages to a handler bound to
 * a Looper. A static busy flag, raised by cancel() and lowered when run() ends, makes new
 * instances wait briefly in their constructor.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoOneDoRunnable implements Runnable {

	/**
	 * This flag is shared by every instance. cancel() sets it while a run is active, and new
	 * constructors wait for it to clear. run() clears it at the end of a pass.
	 */
	static private AtomicBoolean sGlobalBusy = new AtomicBoolean(false);
	
	
	/**
	 * Set by start() before the thread is spawned and cleared when run() ends or cancel() is
	 * called; start() never spawns a second thread while it is set.
	 */
	private boolean running;
	/**
	 * Written by cancel() on another thread and read by run() after rendering, hence volatile;
	 * start() resets it for each new pass.
	 */
	private volatile boolean cancelRequested;

	private String inputPath;

	/**
	 * Final file reported to the completion listener; it stays null when the pass is cancelled or
	 * rendering fails.
	 */
	String  outputPath=null; 
	
	private String audioPath;
	private BoxMediaInfo mediaInfo;
	private Context context;

	private VideoOneDoHandler eventHandler;
	OnLanSongSDKCompletedListener completedListener;
	OnLanSongSDKProgressListener progressListener;
	OnLanSongSDKErrorListener errorListener;
	private OnLanSongSDKThreadProgressListener threadProgressListener;
	
	private long originalDurationUs;
	/**
	 * Progress position and the span it is measured against; the span starts as the whole file and
	 * becomes cutEnd minus cutStart after setCutDuration().
	 */
	long currentTimeUs, totalDurationUs;
	/**
	 * Default to 0 and the full file duration, i.e. no cut.
	 */
	private long cutStartUs, cutEndUs;
	private AudioLayerManager audioManager;
	private AudioLayer audioLayer;

	private int encoderBitRate;
	private boolean editMode;
	private int backgroundColor;

	private int cropX, cropY, cropWidth, cropHeight;
	private boolean cropEnabled;
	
	/**
	 * Zero means no scaling; run() may fill these with 16-aligned sizes before rendering.
	 */
	private int scaleWidth, scaleHeight;
	
	/**
	 * Zero means off, and any nonzero value forces re-encoding.
	 */
	private int extractFrameIndex;
	private float extractFrameRate;

	private boolean cutEnabled;
	private float volume;

	/**
	 * Set only by the exception path of run(); after that, cancel() returns immediately.
	 */
	private AtomicBoolean cancelled;
	/**
	 * Created only inside run(), and only when no GPU engine exists and LanSongUtil.supportF4() is
	 * true.
	 */
	VideoYuvDriver f4Renderer;
	
	/**
	 * Created lazily by ensureRenderer(); once it exists, run() always takes the GPU path.
	 */
	VideoOneDoEngine gpuRenderer;
	
	private final Object renderWaiter ;
	private volatile boolean renderReady;
	/**
	 * Intermediate output paths, all deleted at the end of run() except the input file and the
	 * path kept as the final output.
	 */
	private ArrayList tempFiles;
	
	public VideoOneDoRunnable(Context context, String videoPath)throws FileNotFoundException {
		this.encoderBitRate = 0;
		this.editMode = false; 
		this.extractFrameIndex=0;
		this.extractFrameRate=1.0f;
		this.cutEnabled = false;
		this.backgroundColor=0x00000000; //透明
		this.cropEnabled=false;
		this.volume=1.0f;
		
		renderWaiter = new Object();
		renderReady = false;
		cancelled = new AtomicBoolean(false);
		
		f4Renderer=null;
		gpuRenderer=null;
		 
		tempFiles=new ArrayList();
		currentTimeUs=0;
		this.context = context;
		this.mediaInfo = new BoxMediaInfo(videoPath);
		// 必须是带有视频的文件才可以.

		if (  !this.mediaInfo.prepare()        || !this.mediaInfo.hasVideo() ) {
			// Also thrown when prepare() fails, with the media info text attached.
			throw new FileNotFoundException(" input videoPath is not found."+"mediaInfo is:"+ mediaInfo.toString());
		}
		this.inputPath = videoPath;
		this.originalDurationUs = this.mediaInfo.getDurationUs();
		cutEndUs = this.mediaInfo.getDurationUs();
		totalDurationUs = cutEndUs;
	

		// With no audio track the volume is forced to 0. start() then no longer takes its
		// shortcut, which needs volume 1.0. For an unedited file, run() therefore extracts the
		// video track through ExportTask.
		if(mediaInfo.hasAudio()==false){
			volume=0.0f;
		}


		// Polls about 2000 times at 1 ms, roughly two seconds, for another instance's cancel to
		// lower the shared flag, then proceeds regardless.
		int busyWait = 0;
		while (sGlobalBusy.get()) {
			if (busyWait++ < 2000) {
				EncodeUtil.sleepMillis(1);
			} else {
				break;
			}
		}
		
		// Listener messages go to this thread's Looper if it has one, else the main Looper.
		// Without either, they are dropped, since each send method checks for a null handler.
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			eventHandler = new VideoOneDoHandler(this, this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			eventHandler = new VideoOneDoHandler(this, this, looper);
		} else {
			LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
			eventHandler = null;
		}
		
	}

	/**
	 * Posts errorCode as arg1 of message 312. The codes used here are 4501 (no GPU engine), 1024
	 * (render failure) and 1200 (exception in run()).
	 */
	private void sendArgMessage(int errorCode) {
        if (eventHandler != null) {
            Message message = eventHandler.obtainMessage(312);
            message.arg1=errorCode;
            eventHandler.sendMessage(message);
        }
    }

	/*
	 * 回调错误监听
	 */
	void notifyErrorListener(int errorCode) {
		if (errorListener != null) {
			errorListener.onLanSongSDKError(errorCode);
		}
	}
	
	 /**
	  * Sets renderReady under the monitor before notify, so a waiter that checks the flag cannot
	  * miss the signal.
	  */
	 void wakeWaiter() {
        synchronized (renderWaiter) {
        	renderReady = true;
        	renderWaiter.notify();
        }
	 }
	 
	/*
	 * 初始化audio layer 混音器
	 */
	private boolean ensureAudioManager(){
		if(audioManager==null){
			audioManager=new AudioLayerManager();
			audioManager.setMediaLayerByHandle(cutEndUs-cutStartUs);
			
			/*
			 * 把原始视频的音频加到混音器中.
			 */
			if(mediaInfo.hasAudio() && volume>0.0f){
				audioLayer=audioManager.addAudioLayer(inputPath , 0,cutStartUs,cutEndUs);
				if(audioLayer!=null){
					audioLayer.setVolume(volume);
				}
			}
		}
		
		return (audioManager!=null);
	}

	/*
	 * 回调进度监听, 总时长为0时按1秒计算
	 */
	void notifyProgressListener() {
		if (progressListener != null) {
			if (totalDurationUs == 0) {
				totalDurationUs = 1000000;
			}
			progressListener.onLanSongSDKProgress(currentTimeUs, (int) (100 * currentTimeUs / totalDurationUs));
		}
	}

	/*
	 * 初始化视频图层混音器(DrawPad)
	 */
	private boolean ensureRenderer() {
			if(gpuRenderer==null) {
				gpuRenderer=new VideoOneDoEngine(context,mediaInfo);
			}
			return true;
	}

	/*
	 * 回调完成监听
	 */
	void notifyCompletedListener() {
		if (completedListener != null) {
			completedListener.onLanSongSDKCompleted(outputPath);
		}
	}
 
	/*
	 * 判断是否需要渲染(通过识别无特效的状态,比如不需要变速,加滤镜,加图层等操作,实际就是只剪切,添加音乐等操作)
	 */
	private boolean canPassThrough(){
		if (editMode || encoderBitRate != 0 || cropEnabled   || cutEnabled || scaleWidth != 0 || scaleHeight != 0 || gpuRenderer!=null
        		|| extractFrameIndex != 0) {
            return false;
        }
		return true;
	}
	
	
	
    /**
     * Pushes the stored settings into the engine, installs the progress callback, then prepares
     * and renders on the calling thread, in that order.
     */
    private void runGpuPipeline() throws Exception {
    	if( gpuRenderer==null ){
    		LSOLog.e("VideoOneDo renderer error. ==null");
    		sendArgMessage(4501);
    		return ;
    	}
     
        if (editMode ) {
        	gpuRenderer.enableShaderCache();
    	}
     
        if (encoderBitRate > 0) {
        	gpuRenderer.setBitrate(encoderBitRate);
        }
      
        if(cropEnabled){
        	gpuRenderer.setCropRect(cropX, cropY, cropWidth, cropHeight);
        }
        
        if(scaleWidth>0 && scaleHeight>0){
        	gpuRenderer.setOutputSize(scaleWidth, scaleHeight);
        }
        gpuRenderer.setTimeRange(cutStartUs, cutEndUs);
    
       if(extractFrameIndex>0){
    	   gpuRenderer.setAudioVolume(extractFrameIndex, extractFrameRate);
       }

       gpuRenderer.progressCallback = new VideoSyncListener(this);
        
       gpuRenderer.prepare();
       
       gpuRenderer.runRender();
    }
    
    /**
     * Posts message 304 to the handler's Looper.
     */
    private void sendCompletedMessage() {
		if (eventHandler != null) {
        	Message message = eventHandler.obtainMessage(304);
            eventHandler.sendMessage(message);
        } 
	}

    
    
   /**
     * 在处理线程中回调进度.
     */
    protected final void notifyThreadProgress() {
    	if (threadProgressListener != null) {
			threadProgressListener.onLanSongSDKProgress(
					currentTimeUs,
					(int) (currentTimeUs * 100 / totalDurationUs));
		}
    }
    
    
    /**
     * The track is placed at startTimeInSec and trimmed over 0 to Long.MAX_VALUE. Creating the
     * mixer makes run() produce mixed audio and merge it into the output.
     */
    public AudioLayer addAudioLayer(String filePath, long startTimeInSec) {
		if(ensureAudioManager()){
			return audioManager.addAudioLayer(filePath, startTimeInSec,0, Long.MAX_VALUE);
		}else{
			return null;
		}
	}
	
	/**
	 * Same as above, with explicit trim points in microseconds.
	 */
	public AudioLayer addAudioLayer(String filePath, long startTimeInSec,
			long trimInUs, long trimOutUs) {
		if(ensureAudioManager()){
			return audioManager.addAudioLayer(filePath, startTimeInSec, trimInUs, trimOutUs);
		}else{
			return null;
		}
	}

	/**
	 * Returns null when the mixer could not add the file; looping is set only on a layer that was
	 * added.
	 */
	public AudioLayer addAudioLayer(String audioPath, boolean loop) {
		if(ensureAudioManager()){
			AudioLayer layer=audioManager.addAudioLayerFromPath(audioPath);
			if(layer!=null){
				layer.setLooping(loop);
			}
			return layer;
		}else{
			return null;
		}
	}

	public AudioLayer addAudioLayer(String pathName, boolean loop, float loopVolume) {
		if(ensureAudioManager()){
			AudioLayer layer=audioManager.addAudioLayerFromPath(pathName);
			if(layer!=null){
				layer.setLooping(loop);
				layer.setVolume(loopVolume);
			}
			return layer;
		}else{
			return null;
		}
	}

	/**
	 * Every overlay, filter or mask method from here on creates the GPU engine first, which by
	 * itself forces the GPU re-encoding path.
	 */
	public BitmapLayer addBitmapLayer(Bitmap bitmap) {
		ensureRenderer();
		return gpuRenderer.addBitmapLayer(bitmap);
	}

	public BitmapLayer addBitmapLayer(Bitmap bitmap, long startUs, long endUs) {
		ensureRenderer();
		return gpuRenderer.addBitmapLayerWithTime(bitmap, startUs, endUs);
	}

	public BitmapLayer addBitmapLayer(Bitmap bitmap, LSOLayerPosition r) {
		ensureRenderer();

		return gpuRenderer.addBitmapLayerAt(bitmap,r);
	}

	public CanvasLayer addCanvasLayer() {
		ensureRenderer();
		return gpuRenderer.addCanvasLayer();
	}

	public void addFilter(LanSongFilter filter) {
		ensureRenderer();
		gpuRenderer.addFilter(filter);
	}

	public void addFilterList(List<LanSongFilter> filterList) {
		ensureRenderer();
		gpuRenderer.addFilters(filterList);
	}

	public GifLayer addGifLayer(int id) {
		ensureRenderer();
		return gpuRenderer.addGifLayerFromResource(id);
	}

	public GifLayer addGifLayer(String gifPath, LSOLayerPosition r) {
		ensureRenderer();
		return gpuRenderer.addGifLayer(gifPath,r);
	}

	/**
	 * Exceptions from the engine are printed and swallowed, so the method returns null.
	 */
	public MVLayer addMVLayer(String moviePath, String alphaPath) {
		ensureRenderer();
		MVLayer layer=null;
		try {
			layer=gpuRenderer.addMVLayer(moviePath, alphaPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layer;
	}

	/**
	 * 添加自定义的子图层
	 */
	public boolean addSubLayer(SubLayer subLayer) {
		if (gpuRenderer != null) {
			return gpuRenderer.addSubLayer(subLayer);
		}
		return false;
	}

	/**
	 * Posts message 302; without a handler it only logs a warning.
	 */
	protected final void sendStartedMessage() {
		if (eventHandler != null) {
			eventHandler.sendMessage(eventHandler.obtainMessage(302));
		} else {
			LSOLog.w(" event handler is null. send messege error.");
		}
	}

	/**
	 * Does nothing once run() has failed with an exception. Otherwise it flags an active pass,
	 * then asks any existing engine or driver to stop.
	 */
	public void cancel() {
		if(cancelled.get())	{
			return;
		}
		
		if(running)	{
			// The instance flag makes this job's pass skip merging and the completion
			// callback. The shared flag makes new constructors wait.
			cancelRequested = true;
			sGlobalBusy.set(true);
			running = false;
		}
	
		if(gpuRenderer!=null)	{
			gpuRenderer.cancel();
		}
		if(f4Renderer!=null)	{
			f4Renderer.cancel();
		}
	}

	/**
	 * Cancels any active pass when the object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		cancel();
	}
	
	/**
	 * Prefers the YUV driver's frame, then the GPU engine's frame, and returns null when neither
	 * exists.
	 */
	public Bitmap getExtractFrame() {
		if(f4Renderer!=null){
			return f4Renderer.getCurrentFrame();
		}else if(gpuRenderer!=null){
			return gpuRenderer.getFrameBitmap();
		}
		return null;
	}

	public BoxMediaInfo getMediaInfo() {
		return mediaInfo;
	}

	/**
	 * Creating the engine here also forces the GPU path.
	 */
	public void getVideoDataLayerAsync(OnLayerAlreadyListener l){
		ensureRenderer();
		gpuRenderer.setLayerListener(l);
	}
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Only cancels; it frees nothing else itself.
	 */
	public void release() {
		cancel();
	}
	/**
	 * needAddAudio decides whether the final file is a merge of the current video with audioPath.
	 * currentOutputPath starts as the input, so a pass without re-encoding ends up reusing the
	 * input video.
	 */
	@Override
	public void run() {
		boolean rendering_failed = false;
		 
		String currentOutputPath=inputPath; //当前产生的视频, 默认指向输入文件.
				
		try {
			
			boolean needAddAudio=false;//是否需要把音频和处理后的视频进行合并.
					
			if (mediaInfo.hasAudio()) {
				audioPath = inputPath;
			}
		
			// 如果进行了裁剪,而且音轨时间大于视频时间;这样容易出现视频音频时长不一致问题.因此进行提前解析保存下来一个新的文件.
			// 而后作为视频合并时使用的音频文件,可以保证最终的视频音频时长基本相等.
			if (audioManager!=null ) {
	
				if( audioLayer!=null){
					 audioLayer.setVolume(volume);
				}
				
				audioManager.releaseResources();
				needAddAudio=true;
			}else{
				if (cutEnabled && mediaInfo.hasAudio()) {
					audioManager = new AudioLayerManager();
					AudioLayer aLayer = audioManager.setTrimmedMediaLayer(inputPath,cutStartUs,cutEndUs);
					if(aLayer!=null){
						aLayer.setVolume(volume);
					}
					audioManager.releaseResources();
					needAddAudio=true;
				}else{
				   if(volume<=0.0f){ //输入的音量是静音状态,最终输出的视频应该是静音.
					   needAddAudio=false;
				   }else{
					   needAddAudio=true;
				   }
				}
			}

			// No re-encoding here. With a mixer, only a progress listener is attached, and the
			// mixed audio is merged with the untouched input below. Without a mixer, volume 0
			// yields a video-only file and any other volume goes through executeAdjustVolume();
			// either way the pass completes right away.
			if (canPassThrough()) {
				if(audioManager!=null){
					audioManager.setListener(new VideoTimeListener(this));
				}else{
					if(volume!=1.0f){
						ExportTask videoTrackTask=new ExportTask();
						if(volume==0.0f){
							outputPath=videoTrackTask.executeGetVideoTrack(inputPath);
						}else{
							outputPath=videoTrackTask.executeAdjustVolume(inputPath,volume);
						}
						sendCompletedMessage();
						return;
					}
				}
			} else {
				// 输出宽高对齐到16的倍数.
				if (scaleWidth > 0 && scaleHeight > 0) {
					// Rounds to the nearest multiple of 16: 540/16 = 33.75, +0.5 = 34.25,
					// truncated to 34, shifted to 544; 1080 gives 68, i.e. 1088.
					scaleWidth = (int) (scaleWidth / 16.0f + 0.5f) << 4;
					scaleHeight = (int) (scaleHeight / 16.0f + 0.5f) << 4;
				} else if (cropWidth > 0 && cropHeight > 0) {
					if (cropWidth % 16 != 0 || cropHeight % 16 != 0) {
						scaleWidth = (int) (cropWidth / 16.0f + 0.5f) << 4;
						scaleHeight = (int) (cropHeight / 16.0f + 0.5f) << 4;
						LSOLog.w(" crop width height is not 16 multi , scale to 16 multi.");
					}
				} else if( mediaInfo.getWidth() % 16 != 0 || mediaInfo.getHeight() % 16 != 0) {
					scaleWidth = (int) (mediaInfo.getWidth() / 16.0f + 0.5f) << 4;
					scaleHeight = (int) (mediaInfo.getHeight() / 16.0f + 0.5f) << 4;
				}

				
				// Without a GPU engine, the YUV driver is used when the device reports support;
				// otherwise an engine is created here and the GPU path runs.
				if(gpuRenderer==null){
					if(LanSongUtil.supportF4()){
						 try {
							 LSOLog.d("video one do run only f4 function....");
				
							 f4Renderer=new VideoYuvDriver(mediaInfo);
							 if (editMode ) {
								 f4Renderer.enableFilter();
							 }
							 if (encoderBitRate > 0) {
								 f4Renderer.setBitrate(encoderBitRate);
							 }
					          
							 if(cropEnabled){
								 f4Renderer.setCropRegion(cropX, cropY, cropWidth, cropHeight);
							 }
					        
							 if(scaleWidth>0 && scaleHeight>0){
								 f4Renderer.setOutputSize(scaleWidth, scaleHeight);
							 }
							 f4Renderer.setTimeRange(cutStartUs, cutEndUs);
					    
							 if(extractFrameIndex>0){
						    	 f4Renderer.setSpeed(extractFrameIndex, extractFrameRate);
							 }
		
							 // Progress goes through this listener; the driver's output path is
							 // read right after runLoop() returns.
							 f4Renderer.listener = new VideoFrameListener(this);
		 
							 f4Renderer.prepare();
		
							 f4Renderer.runLoop();
					        
						 }catch (Exception e){
							 rendering_failed = true;
							 LSOLog.e(" VideoOneDoRunnable only F4 error",e);
							 sendArgMessage(1024);
						 }
						
					}else{
						ensureRenderer();
						try {
							runGpuPipeline();
						} catch (Exception e) {
							rendering_failed = true;
							LSOLog.e(" VideoOneDoRunnable onGPU error", e);
							sendArgMessage(1024);
						}
					} 
				}else{
					// The engine was already created by an add or set call. Exceptions here are
					// not caught locally and reach the outer handler, which posts 1200.
					runGpuPipeline();
				}	
				
				// The rendered file becomes the current output and is registered as temporary; it
				// survives only if it becomes the final output.
				if(!rendering_failed) {
					
					if(gpuRenderer!=null){
						currentOutputPath=gpuRenderer.getTempPath();
					}else if(f4Renderer!=null){
						currentOutputPath=f4Renderer.getOutputPath();
					}
					
					tempFiles.add(currentOutputPath);
					
				}
			}

			// The mixed audio file is always temporary, whether or not it is merged.
			if (audioManager != null) {
				audioPath = audioManager.awaitOutputPath();
				tempFiles.add(audioPath);
			}
			
			// A cancel of this job or a render failure skips merging, which leaves outputPath
			// unset.
			if (!cancelRequested && !rendering_failed) {
				// Merges into a fresh temp path only when audio is wanted and both inputs exist.
				// Otherwise the current video is the result; e.g. a re-encode at volume 0 without
				// a cut returns the rendered video alone.
				if (needAddAudio && audioPath!=null && currentOutputPath!=null) {
					outputPath=FileUtils2.newTempFilePath();
					ExportTask.mergeAudioVideo(currentOutputPath, audioPath, outputPath);
				}else{
					outputPath=currentOutputPath;
					if(tempFiles.contains(currentOutputPath)){
						tempFiles.remove(currentOutputPath);//从临时文件列表中删除,防止后面被删除.
					}
				}
			}
			// 完成之后,删除所有临时文件, 输入文件保留.
			for (Iterator<String> file = tempFiles.iterator(); file.hasNext();) { 
				String path=file.next();
				if(!path.equals(inputPath)){
					FileUtils2.deleteFile(path);
				}
			}
			tempFiles.clear();
			// Cleared before the completion message is posted, so isRunning() is false when the
			// listener runs.
			running = false;
			EncodeUtil.logAlreadyCompleted("VideoOneDoRunnable ");

			if (!cancelRequested && !rendering_failed) {
				sendCompletedMessage();
			}
			TaskExecutor.getInstance().execute(new RenderRunnable(this));
			// Lowered only after cleanup and notification, so a constructor waiting on it starts
			// after this pass's files are gone.
			sGlobalBusy.set(false);
			wakeWaiter();
			return;
		} catch (Exception e) {
			running = false;
			sGlobalBusy.set(false);
			LSOLog.e("VideoOneDo2 catch error.", e);
			
			if(audioManager!=null){
				audioManager.release();
				audioManager=null;
			}
			cancelled.set(true);
			sendArgMessage(1200);
			return;
		}
	}

	/**
	 * Added through addSecondaryBitmapLayer() and forces the GPU path.
	 */
	public BitmapLayer setBackGroundBitmapLayer(Bitmap bitmap) {
		ensureRenderer();
    	return gpuRenderer.addSecondaryBitmapLayer(bitmap);
	}

	/**
	 * 设置画板的背景色
	 */
	public void setBackGroundColor(int color) {
		backgroundColor=0;
		if(gpuRenderer!=null)	{
			gpuRenderer.setBackgroundColor(color);
		}
	}


	/**
	 * Scales the source video bitrate; e.g. 4,000,000 with 0.5 gives 2,000,000. Any nonzero result
	 * forces re-encoding.
	 */
	public void setCompressPercent(float compressPercent) {
		encoderBitRate=(int)(mediaInfo.vBitRate*compressPercent);
	}

	public BitmapLayer setCoverLayer(Bitmap bitmap, long startTimeUs, long endTimeUs) {
		ensureRenderer();
		return gpuRenderer.addTimedOverlay(bitmap, startTimeUs, endTimeUs);
	}
	/**
	 * 设置裁剪区域, 宽高取偶数.
	 */
	public void setCropRect(int x, int y, int width, int height) {
		cropX=x;
		cropY=y;
		// E.g. a width of 721 becomes (721/2)<<1 = 720.
		cropWidth=(width/2) << 1;
		cropHeight=(height/2) << 1;
		cropEnabled=true;
	}
	/**
	 * 剪切影音文件
	 */
	public void setCutDuration(long startPosUs, long desireDurationUs) {
		
		if(desireDurationUs==-1 || desireDurationUs > originalDurationUs){
			desireDurationUs=originalDurationUs;
		}
		
		if(startPosUs<0 || startPosUs >= desireDurationUs ){
			return;
		}
		cutStartUs = startPosUs;
		cutEndUs = desireDurationUs;
		totalDurationUs=cutEndUs-cutStartUs;
		cutEnabled=true;
	}

	
	/**
	 * 可以改变生成的视频宽度和高度.
	 */
	public void setDrawPadSize(int w,int h)	{
		ensureRenderer();
		VideoOneDoEngine renderer = gpuRenderer;
		if(w>0 && h>0){
			renderer.overrideWidth = EncodeUtil.alignTo16Round(w);
			renderer.overrideHeight = EncodeUtil.alignTo16Round(h);
		}
	}

	/**
	 * 设置为编辑模式.
	 */
	public void setEditModeVideo() {
		editMode = true;
	}

	/**
	 * 编码(输出)文件的比特率.
	 */
	public void setEncoderBitRate(int bitrate) {
		encoderBitRate=bitrate;
	}

	/**
	 * 设置抽帧参数.
	 */
	public void setExtractFrame( int pts, float audioRatio) {
		extractFrameIndex = pts;
		extractFrameRate=audioRatio;
	}

	/**
	 * 设置水印图层.
	 */
	public BitmapLayer setLogoBitmapLayer(Bitmap bitmap, LSOLayerPosition r) {
		ensureRenderer();
		return gpuRenderer.addFrontBitmapLayer(bitmap, r);
	}

	/**
	 * 设置遮罩图片.
	 */
	public void setMaskBitmap(Bitmap bitmap){
		ensureRenderer();
		gpuRenderer.setMaskBitmap(bitmap);
	}
	
	/**
	 * 设置在处理线程中回调的进度监听.
	 */
	public void setOnLanSongSDKThreadProgressListener(OnLanSongSDKThreadProgressListener l) {
		threadProgressListener=l;
	}
	/**
	 * 视频处理完成后,异步回调 
	 */
	public void setOnVideoOneDoCompletedListener(OnLanSongSDKCompletedListener l)	{
		completedListener = l;
	}
	
	public void setOnVideoOneDoErrorListener(OnLanSongSDKErrorListener l) {
		errorListener=l;
	}

	public void setOnVideoOneDoProgressListener(OnLanSongSDKProgressListener l) {
		progressListener=l;
	}

	/**
	 * 缩放视频的大小,这里只限制在生成视频的宽度和高度.
	 */
	public void setScaleSize(  int newWidth,  int newHeight) {
		scaleWidth=newWidth;
		scaleHeight=newHeight;
		 
	}
	public void setVideoMute() {
		volume=0.0f;
	}
	/**
	 * 设置视频的音量.
	 */
	public void setVideoVolume(float volume) {
		this.volume=volume;
	}
	/**
	 * 启动转换
	 */
	public void start() {
		
		if(canPassThrough()&& audioManager==null && volume==1.0f) { 
			if (completedListener != null) {
        		completedListener.onLanSongSDKCompleted(this.inputPath);
        	}else{
        		if (errorListener != null) {
        			errorListener.onLanSongSDKError(4004);
        		}
        	}
			return ;
		}

		if (!running) {
			cancelRequested = false;
			running = true;
			new Thread(this).start();
		}
	}
	  
	
}
