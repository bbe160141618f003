/*
 * Exports a timeline of concatenated videos and pictures, with overlay layers at given times, by
 * drawing each frame with OpenGL and handing it to an EglEncoderSession with encodeFrame(ptsUs).
 * setup() starts run() on a new thread and waits until the encoder has been prepared or has
 * failed. Callers then add layers, and startExport() ends the preparation loop so encoding starts.
 * The concat methods advance a CursorTracker whose final cursor is the output length. At the end,
 * the audio file produced by AudioLayerManager is stream-copied into the video.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrawPadConcatExeRender extends ListenerFeedback implements Runnable {
	private final Object waitLock = new Object();
	private volatile boolean readyFlag = false;
	private Thread renderThread;
	private boolean prepared=false;
	
	private Context context;
	private AtomicBoolean cancelled=new AtomicBoolean(false);
	/**
	 * Plain flag read by both loops in run(); setup(), cancel(), renderFrame() and run() itself
	 * write it.
	 */
	boolean running = false;
	// 每帧的时间间隔(微秒)
	private long frameStepUs = 40000L;
	private int frameRate=25;

	/**
	 * True while run() sits in its preparation loop taking in layers; startExport() clears it.
	 */
	private AtomicBoolean recording=new AtomicBoolean(true);
	
	private boolean hasAudio=false;
	private AudioLayerManager audioManager;
	private LayerManager mainLayers;
	private LayerManager overlayLayers;
	/**
	 * Created on the render thread in run(). renderFrame() draws and encodes only while it is
	 * non-null, and it is nulled after release.
	 */
	private EglEncoderSession exportSession;

	private String tempPath;

	Thread cancelThread=null;
	// / Simple Check if the drawPad size is /16
	private boolean checkDrawPadSize=true;
	private boolean checkBitRate=true;
	private int encodeBitrate=3*1024*1024;

	private int width;
	private int height;
	/**
	 * End-of-timeline cursor moved only by the concat methods; its value when encoding starts is
	 * the output duration.
	 */
	private CursorTracker timeline ;
	
	public DrawPadConcatExeRender(Context context, int w, int h) {
		this.context = context;
		timeline=new CursorTracker();
		this.width=w;
		this.height=h;
		audioManager=new AudioLayerManager();
		
		mainLayers = new LayerManager();
		overlayLayers = new LayerManager();
	}
	private boolean isRenderThread() {
		return Thread.currentThread() == renderThread;
	}

	/**
	 * Blocks until signalReady() has set the flag, swallowing interrupts. setup() and cancel()
	 * clear the flag before the render thread can signal.
	 */
	final void awaitReady() {
		synchronized (waitLock) {
			while (!readyFlag) {
				try {
					waitLock.wait();
				} catch (InterruptedException ie) {
				}
			}
		}
	}
	private void signalReady() {
		synchronized (waitLock) {
			readyFlag = true;
			waitLock.notify();
		}
	}
		
	/**
	 * If beginDraw fails, error 1204 is posted and running is cleared, so the main loop stops
	 * after this pass. cancelled is forced false, so run() then takes the normal finish path and
	 * reports the file encoded so far.
	 */
	private void renderFrame(long ptsUs) {
		mainLayers.setTime(ptsUs);
		overlayLayers.setTime(ptsUs);  
		
		postProgress(ptsUs);
		postFrameUpdate(ptsUs);
		
		if(LayerShader.beginDraw(bgRed, bgGreen, bgBlue, bgAlpha,6)==false)
		{
			postError(1204);
			running=false;
			cancelled.set(false);
			return;
		}
		
		synchronized (this) {
			// Canvas textures on both managers are refreshed before any drawing. Main layers then
			// draw before overlay layers, so overlays end up on top.
			if(exportSession!=null){
				for (Layer l : mainLayers.getLayers()) {
					if (l instanceof CanvasLayer) {
						l.updateTexture();
					}
				}
				for (Layer l : overlayLayers.getLayers()) {
					if (l instanceof CanvasLayer) {
						l.updateTexture();
					}
				}
				
				for (Layer l : mainLayers.getLayers()) {
					if(!(l instanceof CanvasLayer)){
						l.updateTexture();
					}
					l.setCurrentTime(ptsUs);   //get the texture.
					l.drawLayer(); //draw 
				}
				for (Layer l : overlayLayers.getLayers()) {
					if(!(l instanceof CanvasLayer)){
						l.updateTexture();
					}
					l.setCurrentTime(ptsUs);   //get the texture.
					l.drawLayer(); //draw 
				}
			}
			
		}
		LayerShader.endDraw(); 
		
		// Encoding comes after endDraw(), so the session receives the finished frame stamped
		// ptsUs.
		if(exportSession!=null)
		{
			exportSession.encodeFrame(ptsUs);
		}
	}
	/**
	 * 添加音频图层<br>
	 * 
	 * @param obj
	 * @param startTimeUS 音频在时间轴上的开始时间
	 * @param audioStartTime  音频的开始时间
	 * @param audioDurationUs 音频的持续时间.
	 * @return
	 */
	public AudioLayer addAudioLayer(LSOAudioAsset obj, 
									long startTimeUS ,
									long audioStartTime, 
									long audioDurationUs)
	{
		if(obj !=null){
			// A null asset returns null. Otherwise the audio starts at startTimeUS on the timeline
			// and plays audioDurationUs from audioStartTime in the source.
			return audioManager.addAudioLayer(obj.getAudioPath(), startTimeUS,audioStartTime, audioDurationUs);
		}else{
			return null;
		}
	}

	/**
	 * 添加贴图图层
	 *  
	 * @param obj
	 * @param startTimeUS
	 * @param endTimeUS
	 * @return
	 */
	public BitmapLayer addBitmapLayer( LSOBitmapAsset obj,
			  								long  startTimeUS ,
			  								long  endTimeUS)
	{
		if (obj != null) {
			BitmapLayer bitmapLayer = new BitmapLayer(obj,this.width,this.height,null,DrawPadUpdateMode.AUTO_FLUSH);
			// Off the render thread the layer is queued for processPending() in run(); on it, the
			// layer is initialised and added at once.
			if(isRenderThread())
			{
				bitmapLayer.initLayer(); 
				overlayLayers.addLayer(bitmapLayer);
			}else{
				overlayLayers.queueLayer(bitmapLayer);
				bitmapLayer.onAdded();
			}
			bitmapLayer.addDisplayTimeRange(startTimeUS, endTimeUS);
			return bitmapLayer;
		}else{
			LSOLog.w("addBitmapLayer error byteBuffer is null");
			return null;
		}
	}

	public CanvasLayer addCanvasLayer()
	{
			// Full-pad canvas overlay; no display time range is set here.
			CanvasLayer canvasLayer = new CanvasLayer(width,height,null,DrawPadUpdateMode.AUTO_FLUSH); 
			if(isRenderThread())
			{
				canvasLayer.initLayer();
				overlayLayers.addLayer(canvasLayer);
			}else{
				overlayLayers.queueLayer(canvasLayer);
				canvasLayer.onAdded();
			} 
			return canvasLayer;
	}
	public GifLayer addGifLayer(LSOGifAsset obj,long startTimeUS,long endTimeUS){
		GifLayer gifLayer = new GifLayer(obj.filePath,this.width,this.height);
		if(isRenderThread())
		{
			gifLayer.initLayer();
			overlayLayers.addLayer(gifLayer);
		}else{
			overlayLayers.queueLayer(gifLayer);
			gifLayer.onAdded();
		}

		gifLayer.addDisplayTimeRange(startTimeUS, endTimeUS); 
		return gifLayer;
	}
	public GifLayer addGifLayer(String filePath,long startTimeUS,long endTimeUS){
		GifLayer gifLayer = new GifLayer(filePath,this.width,this.height);
		if(isRenderThread())
		{
			gifLayer.initLayer();
			overlayLayers.addLayer(gifLayer);
		}else{
			overlayLayers.queueLayer(gifLayer);
			gifLayer.onAdded();
		}
		gifLayer.addDisplayTimeRange(startTimeUS, endTimeUS); 
		return gifLayer;
	}

	/**
	 * 添加MV图层<br>
	 *  
	 * @param obj
	 * @param startTimeUS 在时间轴上的开始时间
	 * @param endTimeUS  在时间轴上的结束时间
	 * @param canVolume  为true时不添加MV的音频
	 * @return
	 */
	public MVLayer addMVLayer(LSOMVAsset obj,long startTimeUS , long endTimeUS,boolean canVolume){
		
		if(obj!=null){
			
			MVLayer mvLayer = new MVLayer(obj,this.width,this.height,DrawPadUpdateMode.AUTO_FLUSH);
			if(isRenderThread())
			{
				mvLayer.initLayer();
				overlayLayers.addLayer(mvLayer);
			}else{
				overlayLayers.queueLayer(mvLayer);
				mvLayer.onAdded();
			} 
			// The MV's own audio is added only when canVolume is false. It starts at startTimeUS,
			// reads from 0 for endTimeUS - startTimeUS and loops.
			if(obj.hasAudioTrack() && canVolume==false)
			{
				AudioLayer layer=audioManager.addAudioLayer(obj.getAudioPath(), startTimeUS, 0, endTimeUS - startTimeUS);
				if(layer!=null){
					layer.setLooping(true);
				}
			}
			mvLayer.addDisplayTimeRange(startTimeUS, endTimeUS); 
			return mvLayer;
		}else{
			return null;
		}
	}
	public VideoConcatLayer concatVideoLayer(LSOVideoAssetOld videoAsset, //
			LSOVideoOption2 option) {
		if (videoAsset != null) {
			
			LSOVideoOption2 ops=option;
			
			if(ops==null){
				ops = new LSOVideoOption2();
			}
			VideoConcatLayer vLayer = new VideoConcatLayer(videoAsset, ops,true,width,height);
			// Concatenated clips always go to the main manager through the queue, so overlays draw
			// above them.
			mainLayers.queueLayer(vLayer);
			vLayer.onAdded();
					
			long dur=EncodeUtil.subtractClamped(videoAsset.getDurationUs(), ops.cutStartUS, ops.cutEndUS);
			// advanceCursor() returns this clip's start given the overlap with the previous clip,
			// and the cursor it leaves is the clip's end. Audio uses the same start and the
			// trimmed length dur, read from cutStartUS.
			long v_start= this.timeline.advanceCursor(dur , ops.overLapTimeUS );
			long v_end=this.timeline.getCursor();
			vLayer.addDisplayTimeRange(v_start, v_end);
			vLayer.setTimeRange(v_start, v_end);
			if(videoAsset.hasAudio() && ops.isAudioAvaiable())
			{
				AudioLayer layer= audioManager.addAudioLayer(videoAsset.getVideoPath(), v_start, ops.cutStartUS, dur);
				if(layer!=null)
					layer.setVolume(ops.audioVolume);
			}
			return vLayer;
		}else{
			LSOLog.w("addBitmapLayer error byteBuffer is null");
			return null;
		}
	}
	/**
	 * 把贴图拼接到时间轴的末尾(放在主图层中, 在addBitmapLayer添加的图层的下面).
	 * 
	 * @param obj
	 * @param durationUS
	 * @return
	 */
	public BitmapLayer concatBitmapLayer(LSOBitmapAsset obj, //
			long durationUS) {
		if (obj != null) {
			BitmapLayer bitmapLayer = new BitmapLayer(obj,this.width,this.height,null, DrawPadUpdateMode.AUTO_FLUSH);
			mainLayers.queueLayer(bitmapLayer);
			bitmapLayer.onAdded();
			// No overlap: the picture starts where the timeline ends.
			bitmapLayer.setDisplayTimeRange(timeline.advanceCursor(durationUS, 0),
					timeline.getCursor());
			return bitmapLayer;
		}else{
			LSOLog.w("addBitmapLayer error byteBuffer is null");
			return null;
		}
	}
	
	@Override
	public void finalize()
	{
		release();
	}
	
	public boolean isRunning(){
		return running;
	}
	@Override
	public void release()
	{
		if(running){
			this.cancel();
		}
	}
	/**
	 * 终止编辑.
	 */
	public void cancel()
	{
		// Clearing running ends whichever loop run() is in, and cancelled makes run() delete its
		// temporary files. An ExportCancelTask is then started, which startExport() joins.
		if(running){
			readyFlag=false;
			running=false;
			cancelled.set(true);
			
			cancelThread=new Thread(new ExportCancelTask(this));
			cancelThread.start();
		}
	}
	/**
	 * The whole export runs on this thread: align the size, prepare the encoder session, release
	 * setup(), spin in the preparation loop until startExport(), then render and encode every pts
	 * up to the timeline length and finish the file.
	 */
	public void run() {
		try{
			 if(checkDrawPadSize){
			 width=EncodeUtil.alignTo16Round(width);
			 height=EncodeUtil.alignTo16Round(height);
			 }
			 
			 renderThread = Thread.currentThread();
 
			 if(checkBitRate || encodeBitrate==0)
			 {
				 encodeBitrate=EncodeUtil.pickBufferSize(width*height,encodeBitrate);
			 }
			 
			 exportSession=new EglEncoderSession(); 
			 exportSession.initEncoder();
			 tempPath=FileUtils2.newTempFilePath();
			 
			 int frameRate=this.frameRate;
			 if(frameRate==0)
				 frameRate=25;
			 // setup() learns the result through prepared; 0 from the frame-rate field falls back
			 // to 25 just above.
			 this.prepared=exportSession.prepareEncoder(width,height,this.encodeBitrate,frameRate,this.tempPath);
				
			 if(this.prepared==false){
				 // 让setup()返回失败, 而不是一直等待
				 running=false;
				 signalReady();
				 return; 
			 }

			 EncodeUtil.logRunning(this.getClass().getName());
			 
			 exportSession.drawFrame();
			 
		     GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha); 
			 GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);
    		 GlViewport.setViewport(width, height);
			 
			 GlViewport.apply();

			 LayerShader.setup(); 
			 long ptsUs = 0;
			 
			 this.prepared = true; 
			 signalReady();
				
			 // This loop has no sleep and only takes in queued layers, running until recording or
			 // running is cleared.
			 while(recording.get() && running){
					
		            this.mainLayers.processPending();
		            this.overlayLayers.processPending();
		            
		            this.mainLayers.updateLayerState();
		            this.overlayLayers.updateLayerState();
			 }
			 /// setting audio data
	
			 super.durationUs =this.timeline.getCursor(); 
			 // The audio manager gets the length read from the cursor just above, so concat calls
			 // made after startExport() are not counted.
			 audioManager.setMediaLayerByHandle(super.durationUs);
			 hasAudio=audioManager.releaseResources();
			 
			 //// start render..
			 boolean isFirstDraw=true;

		if(exportSession!=null && exportSession.isReady()==false)
			 exportSession.drain();

			// pts advances on every pass with no wait on the encoder. A 10,000,000 µs timeline at
			// 40,000 µs steps gives 251 frames.
			while (running&& ptsUs <= super.durationUs) {
					
					this.mainLayers.updateLayerState();
					this.overlayLayers.updateLayerState();
					
					this.mainLayers.processPending();
					this.overlayLayers.processPending();
				
					this.mainLayers.awaitReady();
					this.overlayLayers.awaitReady();
		            //// 渲染 
		            if(isFirstDraw){
		            	renderFrame(ptsUs);
		            	isFirstDraw=false;
		            }else{
		            	renderFrame(ptsUs);
		            	//// 检测是否编码错误
		            	if(exportSession!=null && isFirstDraw==false && exportSession.getEncodedDurationUs()==-2){
		            		postError(1200);
		            	}
		            }

		            ptsUs += frameStepUs;
			 }
			 LayerShader.release();
			 
			 if(exportSession!=null)
			 {
				exportSession.getNextPtsUs();
			 }
			//// 渲染结束,释放资源:
			 mainLayers.destroyLayers();
			 overlayLayers.destroyLayers();
			
			 // Layers are destroyed before the session is released, and running is cleared after
			 // both.
			 if(exportSession !=null){
				exportSession.release();
				exportSession=null;
			}
			 running = false;
			 
			 String audioTempPath=null;
			 
			// On cancel, the video file is deleted, and so is the audio file once it is available;
			// nothing is posted as completed.
			if(cancelled.get()){
				FileUtils2.deleteFile(tempPath);
				
				if(hasAudio){
					if(audioManager!=null){
						audioTempPath=audioManager.awaitOutputPath();
						audioManager.release();
						audioManager=null;
						hasAudio=false;
						
						FileUtils2.deleteFile(audioTempPath);
					}
				}
			}else{
					// Stream-copies video and audio into a new temporary file. On success both
					// inputs are deleted and the merged file is reported; otherwise only the audio
					// is deleted and the silent video is reported.
					if(this.hasAudio){
							audioTempPath=	audioManager.awaitOutputPath();
							audioManager=null;
							
							String tmpPath=FileUtils2.newTempFilePath();
							List<String> cmdList = new ArrayList<String>();
							cmdList.add("-i");
							cmdList.add(tempPath);
							cmdList.add("-i");
							cmdList.add(audioTempPath);
							cmdList.add("-vcodec");
							cmdList.add("copy");
							cmdList.add("-acodec");
							cmdList.add("copy");
							cmdList.add("-y");
							cmdList.add(tmpPath);
							String[] command =new  String[cmdList.size()];
							
							for(int i=0;i<cmdList.size();i++){
								command[i]=cmdList.get(i);
							}
							BoxVideoEditor boxvideo=new BoxVideoEditor();
							boolean isSuccess=false;
							
							if(boxvideo.executeVideoEditor(command) == 0 && FileUtils2.fileExist(tmpPath))
								isSuccess=true;
							
							if(isSuccess){
								FileUtils2.deleteFile(tempPath);
								FileUtils2.deleteFile(audioTempPath);
								postCompleted(tmpPath);
							}else{
								FileUtils2.deleteFile(audioTempPath);
								postCompleted(tempPath);
							}
					}else{
						postCompleted(tempPath);
					}
			}
				
			EncodeUtil.logAlreadyCompleted("DrawPadConcatExecuteRender");
			
			postStop();
			// Releases any thread waiting in awaitReady() after cancel() cleared the flag.
			signalReady();
			
		} catch(Exception e){
			// prepared is cleared and the signal sent first, so a setup() still waiting returns
			// false; cleanup then follows.
			LSOLog.e("AEComposition run is error!!!", e);
			prepared=false;
			running=false;
			signalReady();
 
			postError(1200);
			//// 释放视频的缓冲等
			LayerShader.release(); 
			mainLayers.destroyLayers();
			overlayLayers.destroyLayers();
				if(exportSession !=null){
					try {
						exportSession.release();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					exportSession=null;
				}
			postStop();
			e.printStackTrace();
		}  
	}
	/**
	 * 执行
	 * @return 是否准备成功
	 */
	public boolean setup()
	{
		// running is set before the thread starts, so a second setup() returns false immediately.
		if(running==false){
			 recording.set(true); 
			 running=true;readyFlag=false;new Thread(this).start();
			 awaitReady();
			return prepared;
		}else{
			return false;
		}
	}
	
	/**
	 * 完成所有图层的添加后调用, 开始拼接的流程.
	 */
	public void startExport()
	{
		// Waits for a pending cancel thread, then clears recording so run() starts encoding.
		if(cancelThread!=null){
			try {
				cancelThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		recording.set(false);
	}
 
	/**
	 * 设置不对宽高做16对齐<br>
	 * 
	 */
	public void setNotCheckDrawPadSize()
	{
		checkDrawPadSize=false;
	}
	public void setNotCheckBitRate(){
		checkBitRate=false;
	}
	/**
	 * 设置编码的码率
	 * @param bitRate
	 */
	public void setEncodeBitrate(int bitRate){
		// Values at or below 1,048,576 are ignored, and pickBufferSize still adjusts the value
		// unless setNotCheckBitRate() was called.
		if(bitRate>(1024*1024))
			encodeBitrate=bitRate;
	}
	/**
	 * 设置编码的帧率
	 * @param frameRate 15-30之间.
	 */
	public void setFrameRate(int frameRate){
		// Values outside 15 to 30 leave the rate unchanged.
		if(frameRate>=15 && frameRate<=30)
			this.frameRate=frameRate;
	}

	
	
}
