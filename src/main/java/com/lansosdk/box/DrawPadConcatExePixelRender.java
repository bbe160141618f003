/*
 * Renders a timeline of concatenated videos and pictures, plus overlay layers placed at given
 * times, into an offscreen EGL surface. Each frame is read back as RGBA, converted to YUV and
 * queued on a VideoEncoder. At the end the audio file produced by AudioLayerManager is
 * stream-copied into the video. setup() starts run() on a new thread and blocks until the GL
 * objects, encoder and buffers exist; callers then add layers, and startExport() ends the
 * preparation loop so encoding begins. The concat methods advance a shared CursorTracker, and its
 * final cursor becomes the output length.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;

import com.lansosdk.LanSongAe.util.YuvUtil;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrawPadConcatExePixelRender extends ListenerFeedback implements Runnable{
	private final Object waitLock = new Object();
	/**
	 * Handshake flag between setup()/cancel() and the render thread; it is volatile because
	 * cancel() writes it outside waitLock.
	 */
	private volatile boolean readyFlag = false;
	private Thread renderThread;
	/**
	 * Value returned by setup(); the render thread sets it before signalReady(), so setup() reads
	 * it after the wait.
	 */
	private boolean prepared = false;

	private AtomicBoolean cancelled=new AtomicBoolean(false);
	/**
	 * Set by setup() before the thread starts and cleared by cancel() or at the end of run(). Both
	 * loops in run() test it on each pass, so clearing it stops them within one iteration.
	 */
	AtomicBoolean running = new AtomicBoolean(false);
	// 每帧的时间间隔(微秒)
	private long frameStepUs = 40000L;
	/**
	 * Rate handed to encoder.configure(), with 0 falling back to 25. Timestamps still advance by
	 * the fixed frameStepUs of 40,000 µs, which this class never changes.
	 */
	private int frameRate=25;

	/**
	 * True while run() sits in its preparation loop taking in layers; startExport() clears it to
	 * begin encoding.
	 */
	private AtomicBoolean recording=new AtomicBoolean(true);
	
	private boolean hasAudio=false;
	private AudioLayerManager audioManager;
	private LayerManager mainLayers;
	private LayerManager overlayLayers;
	
	private EglSurface eglSurface;

	private VideoEncoder encoder;
	private String tempPath;
	
	private PixelReader pixelReader=null;
	private int width;
	private int height;

	/**
	 * Counts failed pixel reads. The log line appears only from the fourth failure on, because the
	 * check runs before the increment (counts 0, 1 and 2 pass silently).
	 */
	private int errorCount=0;
	/**
	 * These buffers are allocated in run() after width and height are aligned: RGBA readback, Y
	 * plane (w*h bytes), chroma plane (w*h/2) and packed YUV frame (w*h*3/2). For 720x1280 that is
	 * 921,600 + 460,800 = 1,382,400 bytes.
	 */
	private byte rgbaBuffer[] = null;
	private byte yBuffer[] = null;
	private byte uvBuffer[] = null;
	private byte yuvBuffer[] = null;
	private IntBuffer pixelBuffer;

	
	/**
	 * Set by cancel(); startExport() joins it before clearing recording.
	 */
	Thread cancelThread=null;
	
	// / Simple Check if the drawPad size is /16
	private boolean checkDrawPadSize=true;
	/**
	 * While this is true (the default), or when encodeBitrate is 0, run() replaces encodeBitrate
	 * with EncodeUtil.pickBufferSize(width*height, encodeBitrate). A value from setEncodeBitrate()
	 * is used as given only after setNotCheckBitRate().
	 */
	private boolean checkBitRate=true;
	private int encodeBitrate=3*1024*1024;

	/**
	 * End-of-timeline cursor that only the concat methods move. Its value when encoding starts is
	 * the output duration.
	 */
	private CursorTracker timeline ;
	
	/**
	 * Only stores the requested size and creates empty managers; no GL or encoder work happens
	 * until setup(), and run() may round the size to a multiple of 16.
	 */
	public DrawPadConcatExePixelRender(Context context, int w, int h) {
		this.width=w;
		this.height=h;
		timeline=new CursorTracker();
		audioManager=new AudioLayerManager();
		
		mainLayers = new LayerManager();
		overlayLayers = new LayerManager();
	}
	/**
	 * renderThread is assigned at the start of run(), so calls made before setup() see false and
	 * queue their layers.
	 */
	private boolean isRenderThread() {
		return Thread.currentThread() == renderThread;
	}
	/**
	 * Blocks the caller until signalReady() runs on the render thread. Interrupts are swallowed,
	 * so the wait ends only when the flag is set. setup() and cancel() clear the flag before the
	 * render thread can signal, so a signal sent before this call is kept.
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
	 * Draws one composite frame for ptsUs into the current surface. Canvas layers on both managers
	 * refresh their textures before anything is drawn. Then main layers draw in list order,
	 * followed by overlay layers, so overlays cover the concatenated content. If beginDraw fails,
	 * error 1204 is posted and nothing is drawn, yet run() still reads and encodes the surface for
	 * this pts.
	 */
	private void renderFrame(long ptsUs) {
		mainLayers.setTime(ptsUs);
		overlayLayers.setTime(ptsUs);
		
		postProgress(ptsUs);
		postFrameUpdate(ptsUs);
		
		if(LayerShader.beginDraw(bgRed, bgGreen, bgBlue, bgAlpha,6)==false)
		{
			postError(1204);
			return;
		}
		
		// The instance monitor is held across the whole draw pass while both layer lists are
		// walked.
		synchronized (this) {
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
				l.prepareTransform();
				if(!(l instanceof CanvasLayer)){
					l.updateTexture();
				}
				l.setCurrentTime(ptsUs);   //get the texture.
				l.drawLayer(); //draw 
			}
			
			for (Layer l : overlayLayers.getLayers()) {
				l.prepareTransform();
				if(!(l instanceof CanvasLayer)){
					l.updateTexture();
				}
				l.setCurrentTime(ptsUs);   //get the texture.
				l.drawLayer(); //draw 
			}
		}
		LayerShader.endDraw(); 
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
		// A null asset returns null. Otherwise the layer uses the asset's audio path, starts at
		// startTimeUS on the timeline and plays audioDurationUs from audioStartTime in the source.
		if(obj !=null){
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
			// Off the render thread the layer is queued; run() takes queued layers in through
			// processPending() on both managers. On the render thread it is initialised and added
			// at once.
			if(isRenderThread())
			{
				bitmapLayer.initLayer(); 
				overlayLayers.addLayer(bitmapLayer);
			}else{
				overlayLayers.queueLayer(bitmapLayer);
				bitmapLayer.onAdded();
			} 
			// Each layer built in this class gets flipY = true before it is returned.
			bitmapLayer.flipY = true; 
			bitmapLayer.addDisplayTimeRange(startTimeUS, endTimeUS);
			return bitmapLayer;
		}else{
			LSOLog.w("addBitmapLayer error byteBuffer is null");
			return null;
		}
	}
	/**
	 * Full-pad canvas overlay; no display time range is set here.
	 */
	public CanvasLayer addCanvasLayer()
	{
			CanvasLayer canvasLayer = new CanvasLayer(width,height,null,DrawPadUpdateMode.AUTO_FLUSH); 
			if(isRenderThread())
			{
				canvasLayer.initLayer();
				overlayLayers.addLayer(canvasLayer);
			}else{
				overlayLayers.queueLayer(canvasLayer);
				canvasLayer.onAdded();
			} 
			canvasLayer.flipY=true;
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
		gifLayer.flipY=true;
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
		gifLayer.flipY=true;
		gifLayer.addDisplayTimeRange(startTimeUS, endTimeUS); 
		return gifLayer;
	}
 
	/**
	 * When the MV has an audio track and canVolume is false, its audio is added from source time 0
	 * for endTimeUS - startTimeUS and looped. For example, 2,000,000 to 5,000,000 µs gives a
	 * 3,000,000 µs looping track starting at 2 s.
	 */
	public MVLayer addMVLayer(LSOMVAsset obj,
			 	long startTimeUS , 
			 	long endTimeUS ,
			 	boolean canVolume){
		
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
			if(obj.hasAudioTrack() && canVolume==false)
			{
				AudioLayer layer =audioManager.addAudioLayer(obj.getAudioPath(), startTimeUS, 0, endTimeUS - startTimeUS);
				if(layer!=null)
					layer.setLooping(true);
			}
			mvLayer.flipY=true;
			mvLayer.addDisplayTimeRange(startTimeUS, endTimeUS); 
			return mvLayer;
		}else{
			return null;
		}
	}
	/**
	 * 把视频拼接到时间轴的末尾
	 * @param videoAsset
	 * @param option 为null时使用默认选项
	 */
	public VideoConcatLayer concatVideoLayer(LSOVideoAssetOld videoAsset, //
			LSOVideoOption2 option) {
		if (videoAsset != null) {
			LSOVideoOption2 ops=option;
			if(ops==null){
				ops = new LSOVideoOption2();
			}
			 
			VideoConcatLayer vLayer = new VideoConcatLayer(videoAsset, ops,true,width,height);
			// Concatenated clips always go to the main manager through the queue, even on the
			// render thread, so overlays draw above them.
			mainLayers.queueLayer(vLayer);
			vLayer.onAdded();
			vLayer.flipY = true;
			
			// dur is the trimmed length from EncodeUtil.subtractClamped. advanceCursor() returns
			// this clip's start given the requested overlap with the previous clip, and the cursor
			// it leaves is the clip's end. The clip's audio uses the same start and length, read
			// from cutStartUS in the source.
			long dur=EncodeUtil.subtractClamped(videoAsset.getDurationUs(), ops.cutStartUS, ops.cutEndUS);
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
	 * 把贴图拼接到时间轴的末尾(放在主图层中). <br>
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
			// No overlap is passed where the video case passes its overlap, so the picture starts
			// where the timeline ends. The end of the range is the cursor after the advance.
			bitmapLayer.setDisplayTimeRange(timeline.advanceCursor(durationUS , 0),
					timeline.getCursor());
			bitmapLayer.flipY = true; 
			return bitmapLayer;
		}else{
			LSOLog.w("addBitmapLayer error byteBuffer is null");
			return null;
		}
	}
	/**
	 * Collection of a still-running instance goes through release(), which cancels it.
	 */
	@Override
	public void finalize()
	{
		release();
	}

	
	public boolean isRunning(){
		return running.get();
	}
	
	@Override
	public void release()
	{
		if(running.get()){
			this.cancel();
		}
	}

	/**
	 * 终止编辑. <br>
	 */
	public void cancel()
	{
		// readyFlag is cleared so a later awaitReady() blocks until run() signals at its end.
		// Clearing running ends whichever loop run() is in, and cancelled makes run() delete its
		// temporary files instead of posting a result. A PixelCancelTask is then started on its
		// own thread, which startExport() joins.
		if(running.get()){
			readyFlag = false;
			running.set(false);
			cancelled.set(true);
			
			cancelThread=new Thread(new PixelCancelTask(this));
			cancelThread.start();
		}
	}
	/**
	 * The whole export runs on this thread: align the size, build the surface, encoder and
	 * buffers, release setup(), then spin in the preparation loop until startExport(). After that
	 * it encodes frames from 0 to the timeline length and finishes the file. The preparation loop
	 * has no sleep, so it runs continuously until recording or running is cleared.
	 */
	public void run() {
		try{
			if(checkDrawPadSize){
				this.width=EncodeUtil.alignTo16Round(this.width);
				this.height=EncodeUtil.alignTo16Round(this.height);
			}

			renderThread = Thread.currentThread();
			
			 if(checkBitRate ||encodeBitrate==0)
			 {
				 encodeBitrate=EncodeUtil.pickBufferSize(this.width*this.height,encodeBitrate);
			 }
			 
			 // This first temporary path is overwritten by a new one before the encoder is
			 // configured.
			 tempPath=FileUtils2.newTempFilePath();
			 
			 EncodeUtil.logRunning(this.getClass().getName());
			 
			 this.eglSurface = new EglSurface();
			 this.eglSurface.createSurface(this.width, this.height);
			 this.eglSurface.makeCurrent();

			 GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha); 
			 GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);
			 
			 this.encoder = new VideoEncoder();
			 
				pixelReader=new PixelReader(this.width, this.height);

				pixelBuffer = IntBuffer.allocate(this.width * this.height);
				rgbaBuffer = new byte[pixelReader.getRowStride() * this.height];
				yBuffer = new byte[this.width * this.height];
				uvBuffer = new byte[this.width * this.height / 2];
				yuvBuffer = new byte[this.width * this.height * 3 / 2];
				
			 
		     GlViewport.setViewport(this.width, this.height);
			 GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha); 
			 GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);
			 
			 LayerShader.setup();
			 
			 running.set(true);
			 
			 // Releases setup(), which then returns prepared. prepared is set here, so setup()
			 // reports true once startup succeeds.
			 this.prepared = true;
			 // From this signal on, setup() returns and callers may add layers, which are queued
			 // because they run on another thread.
			 signalReady();
				
			 while(recording.get() && running.get()){
					this.mainLayers.processPending();
					this.overlayLayers.processPending();
					
		            this.mainLayers.updateLayerState();
		            this.overlayLayers.updateLayerState(); 
			 }
				//// ************prepare结束

			 int frameRate=this.frameRate;
			 if(frameRate==0)
				 frameRate=25;
			 
			 tempPath=FileUtils2.newTempFilePath();
			 this.encoder.configure(this.width,this.height,frameRate,this.encodeBitrate,this.tempPath);
			 this.encoder.startMuxer();
			
				GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha); 
				GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);

				GlViewport.setViewport(this.width, this.height);
				
				GlViewport.apply();

				LayerShader.setup();
			 
			long ptsUs = 0;
			
			this.prepared = true; 
		 
			// The output length is the cursor after all concat calls made before startExport().
			// Overlay ranges beyond it are never reached.
			super.durationUs =this.timeline.getCursor(); 
			audioManager.setMediaLayerByHandle(super.durationUs);
			hasAudio=(audioManager.releaseResources());
			
			//// 开始进入主循环.
			boolean readNext=false;
			// ptsUs takes 0, step, 2*step… while it is ≤ durationUs. A 10,000,000 µs timeline at
			// 40,000 µs steps therefore yields 251 frames.
			while (running.get() && ptsUs <= super.durationUs) {
					
				this.mainLayers.updateLayerState();
			    this.overlayLayers.updateLayerState();
		            
				this.mainLayers.processPending();
		        this.overlayLayers.processPending();
				
				this.mainLayers.awaitReady();
				this.overlayLayers.awaitReady();
					
		            // A frame is rendered once and then held until the encoder accepts input. pts
		            // advances only after the encoder has taken the held frame.
		            if(readNext==false){
		            	renderFrame(ptsUs);
		            	readNext=true;
		            }
		            
					// When the encoder has no free input slot, the rendered frame is held and the
					// loop sleeps 1 ms and retries without drawing again.
					if(readNext && encoder.dequeueInput()) {

						if(pixelReader.readPixels(rgbaBuffer)){
							this.encoder.drainOutput();
							
							// Rows are passed as width*4 bytes. The Y and chroma planes are then
							// packed back to back into one w*h*3/2 frame for queueFrame().
							YuvUtil.rgbaToYuv(rgbaBuffer, this.width<<2, this.width, this.height, yBuffer, uvBuffer);
							
							EncodeUtil.safeArrayCopy(yBuffer, 0, yuvBuffer, 0, this.width * this.height);
							EncodeUtil.safeArrayCopy(uvBuffer, 0, yuvBuffer, this.width * this.height, this.width * this.height / 2);
							
							this.encoder.queueFrame(yuvBuffer,ptsUs);
						}else{
							if(errorCount>2){
								LSOLog.e("concatPixel render data error....");
							}
							errorCount++;
						}
						readNext=false;
						ptsUs+=this.frameStepUs;
					}else{
						EncodeUtil.sleepMillis(1);

					}
			}
			///// 渲染结束,释放资源:
			LayerShader.release();
			
			// The encoder is drained and closed before the EGL surface and layers are released,
			// and running is cleared only afterwards.
			if (encoder != null) {
				encoder.drainAll();
				encoder.stop();
				encoder.close();
				encoder = null;
			}
			
			if (eglSurface != null) {
				eglSurface.release();
				eglSurface = null;
			}
			mainLayers.destroyLayers();
			overlayLayers.destroyLayers();
			
			running.set(false);
			String audioTempPath=null;
			// On cancel, the video file is deleted, and so is the audio file once the audio
			// manager has produced it; nothing is posted as completed.
			if(cancelled.get()){
				
				FileUtils2.deleteFile(tempPath);
				
				if(hasAudio && audioManager!=null){
					audioTempPath=audioManager.awaitOutputPath();
					audioManager.release();
					audioManager=null;
					hasAudio=false;
					FileUtils2.deleteFile(audioTempPath);
				}
			}else{		
				
				// Muxes the video and audio files by stream copy into a third temporary file. If
				// the editor returns 0 and the file exists, both inputs are deleted and the merged
				// file is reported. Otherwise the audio file is deleted and the silent video file
				// is reported.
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
			LSOLog.e("DrawPad run is error!!!", e);
			LayerShader.release();
			//// 释放视频的缓冲等资源
			if(encoder!=null){
				try {
					encoder.stop();
					encoder.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				encoder = null;
			}
			
			if (eglSurface != null) {
				eglSurface.release();
				eglSurface = null;
			}
			mainLayers.destroyLayers();
			overlayLayers.destroyLayers();
 
			postStop();
			
			FileUtils2.deleteFile(tempPath); 
			running.set(false);
			postError(1200);
			signalReady();
			
			return ;
		}  
	}
	/**
	 * 执行
	 * @return 是否准备成功
	 */
	public boolean setup()
	{
		// running is set before the thread starts, so a second setup() call returns false at once.
		if(running.get()==false){
			 recording.set(true); 
			 running.set(true);
			 readyFlag = false;
			 new Thread(this).start();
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
		// Waits for a pending cancel thread before clearing recording, which lets run() leave its
		// preparation loop.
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
	 * 设置不对宽高做16对齐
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
		// Values at or below 1,048,576 are ignored.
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
