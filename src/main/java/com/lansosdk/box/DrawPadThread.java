/*
 * Runs a drawing pad on its own thread. run() builds the EGL context, an optional preview window
 * surface and an optional video encoder, then blocks in a Looper whose PreviewRenderHandler drives
 * the drawing. Each drawFrame composites every layer onto the preview surface and, while
 * recording, onto the encoder surface with a computed timestamp. Calls from other threads that
 * add, remove or reorder layers are posted to drawHandler, while calls already on the render
 * thread act directly. startDrawPad, releaseDrawPad and segmentStop block in waitForFrame until
 * the render thread calls notifyFrame, or for at most 500 ms. The layer list is guarded by
 * synchronized(this) in most paths.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.Surface;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.Timer;

public class DrawPadThread extends DrawPad implements Runnable{
  
	/**
	 * Set at the start of run(). isOnRenderThread compares against it to choose between acting
	 * directly and posting to the handler.
	 */
	private Thread   renderThread=null;
	
	/**
	 * Monitor used only by the waitForFrame/notifyFrame handshake.
	 */
	private final Object lock = new Object();
	
	/**
	 * Preview target. If it is still null when run() starts, preview stays paused and only the
	 * encoder is drawn.
	 */
	private Surface displaySurface=null;
	/**
	 * Set true by notifyFrame and cleared by waitForFrame before it waits.
	 */
	private  volatile  boolean frameSignaled =false;

	/**
	 * The encoder width and height are rounded with alignTo16Round in setEncoderEnable.
	 */
	private int encodeWidth,encodeHeight;
	private int encodeBitRate;
	private int encodeFrameRate;
	private String encodePath=null;
	
	private String segmentPath=null;
	
	
	/**
	 * videoEncoder and encodeWindow are both non-null only while a recording is active;
	 * segmentStart and segmentStop test this pair.
	 */
	private MediaEncoderCore videoEncoder=null;
	private EglWindowSurface encodeWindow=null;
	
	/**
	 * EGL window surface over displaySurface. It is null when there is no display surface or when
	 * creating it failed.
	 */
	private EglWindowSurface previewEncoder;
	private EglCore eglCore;
	
	/**
	 * Created afresh by each startEncoder. It maps currentPtsNs through encodeSpeed, and a
	 * negative result means the frame is not submitted.
	 */
	private TimeStretcher ptsAdjuster;
	
	/**
	 * True only when setEncoderEnable got a path and positive sizes, bit rate and frame rate.
	 * Teardown clears it.
	 */
	private boolean encodeEnabled;
	
	/**
	 * Microphone recording and audioLine exclude each other. setRecordMic(true) drops audioLine,
	 * and setRecordExtraPcm(true) clears recordMic.
	 */
	private boolean recordMic=false;
	private MicLine micLine=null;

	private AudioLine audioLine=null;
	private String audioRecordPath;
	
	/**
	 * Created on the render thread inside run(), so it is null until startDrawPad has started that
	 * thread.
	 */
	PreviewRenderHandler drawHandler;
	
	/**
	 * Counts frames for nextFrameTimeNs. startEncoder and run reset it to 0.
	 */
	private long frameCounter=0;
	/**
	 * Read by RefreshTimerTask from the timer thread to decide whether to post refreshes.
	 */
	boolean running =false;
	
	private boolean initialized=false;

	/**
	 * Wall-clock anchor in milliseconds for the preview clock. Zero means no anchor is set yet.
	 */
	private long pauseStartMillis=0;
	
	/**
	 * setUpdateMode sets this true for every mode except AUTO_FLUSH.
	 */
	private boolean useMainVideoPts=false;
	/**
	 * Default 40 ms between timer refreshes. run() recomputes it from updateIntervalFps.
	 */
	private long frameIntervalMs=40;
	private Timer updateTimer=null;
	private DrawPadUpdateMode updateMode=DrawPadUpdateMode.ALL_VIDEO_READY;
	private int updateIntervalFps =0;

	/**
	 * Start of a refresh pause in microseconds. Only pauseRefreshDrawPad sets it, and only while
	 * running.
	 */
	private long refreshPauseStart=0;	
	/**
	 * Total paused time in microseconds, subtracted from the preview clock. A clock restart sets
	 * it back to 0.
	 */
	private long pausedDurationUs=0;
	
	/**
	 * Allows only one main video layer per pad. No shown code clears it.
	 */
	private boolean mainVideoAdded=false;   
	
	private long currentPtsNs=0;
	
    /**
     * Starts at -1 so that a first frame with timestamp 0 still passes the strictly-increasing
     * check in drawFrame.
     */
    private long lastEncodedPtsNs=-1;
    
    private long lastFrameTimeNs=0;
    
    /**
     * Written from outside this file. It is the encoder timestamp when useMainVideoPts is true,
     * and 0 there means no value yet.
     */
    long mainVideoPtsNs=0;
    private float encodeSpeed=1.0f;
    
    /**
     * Holds the timeUs given to setLoopingWhenReachTime. When positive, a preview time above it
     * restarts the preview clock at 0.
     */
    private long loopTimeNs=-1;
	
    public DrawPadThread(Context context, int width, int height) {
		super(context, width, height);
		this.layers = new ArrayList<Layer>();
	}

	/**
	 * Draws every layer under the layer lock. Each layer is first prepared for the encoder pass
	 * (true) or the preview pass (false).
	 */
	private void applyLayerState(boolean enabled) {
		synchronized (this) {
			for (Layer layer : layers) {
				if (enabled) {
					layer.prepareForEncoder();
				}else{
					layer.prepareForPreview();
				}
				layer.drawLayer();
			}
		}
	}
	
	/**
	 * Layers that are not SubLayers get initLayer before being added, so they are set up before
	 * they are first drawn.
	 */
	final void attachLayer(Layer layer) {
		if (layer == null) {
			return;
		}
		// SubLayer positions are kept as the user set them; other layers are set up and fitted to the pad
		// first.
		if (layer instanceof SubLayer) {
			((SubLayer) layer).setLayoutByUser(true);
		}else{
			layer.initLayer();
		}

		addLayer(layer);
	}

	/**
	 * Redraws once after removing, so the removal shows without waiting for the next refresh.
	 */
	final void detachLayer(Layer layer) {
		if (layer == null) {
			return;
		}
		removeLayerInternal(layer);
		layer.release();
		renderFrame();
	}
	/**
	 * 判断当前线程是否是画pad的线程.
	 */
	private boolean isOnRenderThread() {
		return (Thread.currentThread() == renderThread);
	}
	
	  /**
	   * Blocks the caller until notifyFrame or for 500 ms, whichever comes first. Callers cannot
	   * tell which one happened.
	   */
	  private void waitForFrame(){
	        frameSignaled=false;
	        synchronized(lock){
	            try{
	                lock.wait(500);
	            }catch(InterruptedException x){
	            	LSOLog.e("wait time out:" +x.toString());
	            }
	        }
	    }
	  
	  /**
	   * Wakes a single waiter. Every startDrawPad, releaseDrawPad and segmentStop path relies on
	   * this call to return early.
	   */
	  private void notifyFrame(){
	        synchronized(lock){
	            frameSignaled=true;
	            lock.notify();
	        }
	    }

	/**
	 * Releases and removes the layers from last to first, so removals never shift indices that
	 * have not been visited yet.
	 */
	private void releaseAllLayers() {
		synchronized (this) {
			for (int i = this.layers.size() - 1; i >= 0; i--) {
				((Layer) this.layers.get(i)).release();
				this.layers.remove(i);
			}
			this.layers.clear();
		}
	}
	
	private void prepareLayers() {
		synchronized (this) {
			for (Layer layer : layers) {
				layer.prepareTransform();
			}
		}
	}

	/**
	 * 开始录制
	 * @return
	 */
	final boolean startEncoder(){ 
		
		if( encodeEnabled && videoEncoder==null ){
			videoEncoder=new MediaEncoderCore();  
			ptsAdjuster=new TimeStretcher();
            try {
            	videoEncoder.configure(encodeWidth, encodeHeight, encodeFrameRate, encodeBitRate, encodePath); 
            } catch (Exception e) {  
               e.printStackTrace();
               postCount(1201);
               videoEncoder=null;
               return false;
            } 
			encodeWindow = new EglWindowSurface(eglCore, videoEncoder.getInputSurface()); 
			if(encodeWindow.createSurface()){
			     // Recording is unpaused only once the encoder surface exists.
			     setRecordPaused(false);
			     
				// Resets the timing state so that every new recording or segment starts again at
				// timestamp 0.
				frameCounter=0;
				lastFrameTimeNs=0;
				
				currentPtsNs=0;
				lastEncodedPtsNs=-1;
				ptsAdjuster.reset();
				
				// Applies a speed that adjustEncodeSpeed stored before this encoder existed.
				ptsAdjuster.setSpeed(encodeSpeed);
				
				if(recordMic){
					// The audio track is enabled before videoEncoder.start(), both for microphone
					// and for external PCM input.
					videoEncoder.enableAudioTrack();//need set audio track.
					micLine=new MicLine();
					micLine.setEncoder(videoEncoder);
	            	
				}else if(audioLine!=null){
				    videoEncoder.enableAudioTrack();//need set audio track.
				}
				try {
					videoEncoder.start();
				} catch (Exception e) {
					e.printStackTrace();
					// Releases the window before the encoder, because the window wraps the
					// encoder's input surface.
					encodeWindow.release();
					encodeWindow=null;
					try {
						videoEncoder.release();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					videoEncoder=null;
					postCount(1201);
					return false;
				}
				return true;
			}else{
				LSOLog.e("create yuvEncoder surface error .!!!");
				encodeWindow = null;
				postCount(1201);
				return false;
			}
		}else{
			LSOLog.e("yuvEncoder startPreview is error, may be param error or yuvEncoder is not null");
		}
		return false;
	}
	
	/**
	 * 停止编码,包括停止录音.
	 */
	final void stopEncoder(){
		
		if(micLine!=null){
			micLine.stop();
			micLine.release();
			micLine=null;
		}
		
		if(audioLine!=null){
			this.audioRecordPath=audioLine.stop();
			audioLine.release();
			audioLine=null;
		}
		
		try {
			if(videoEncoder!=null){
				videoEncoder.getNextPtsUs(-1);
				videoEncoder.release();
				videoEncoder=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(encodeWindow!=null){
			encodeWindow.release();
			encodeWindow=null;
		}
		notifyFrame();
		setRecordPaused(true);
	}
	
	/**
	 * Logs when there are no layers and prunes finished ones first. In ALL_VIDEO_READY mode, if
	 * any layer reports it cannot update, no texture is updated and the call returns false; an
	 * empty list returns true. AUTO_FLUSH calls canUpdate on every layer but ignores the result,
	 * then updates every texture. Any other mode returns false, so no frame is drawn.
	 */
	private boolean allLayersReady(){
		
		synchronized (this) {
			if(layers.isEmpty()){
				LSOLog.e("WARNNING: no layer in DrawPad...");
			}
		}
		removeFinishedLayers();
	    
		if(updateMode==DrawPadUpdateMode.ALL_VIDEO_READY){
			synchronized (this) {
				for(Layer layer:layers){
					if(layer.canUpdate()==false){
						return false;
					}
				}
				for(Layer layer:layers){
					layer.updateTexture();
				}
			}
			return true;
		}else if(updateMode==DrawPadUpdateMode.AUTO_FLUSH){
			synchronized (this) {
				for(Layer layer:layers){
					layer.canUpdate();
					layer.updateTexture();
				}
			}
			return true;
		}else{
			return false;
		}
	}
	
   /**
    * Walks the list backwards so that removing an entry never skips the next one. Each removed
    * layer is released first.
    */
   private void removeFinishedLayers(){
	   
		if (layers.isEmpty()) {
			return;
		}

		for (int i = layers.size() - 1; i >= 0; i--) {
			Layer layer = layers.get(i);
 
			if (layer.isFinished() || layer.isDeleteFromPad() ) {
				layer.release();
				layers.remove(layer);
			}
		}  
	}
	/***
	 * 把当前PAD所有图层画到显示的界面和编码器上.
	 */
    private void drawFrame(){
         
    	 releaseLayers();
    	 if (!allLayersReady() || isRefreshPaused()) {    
     		// Wall-clock time converted from milliseconds to nanoseconds.
     		lastFrameTimeNs=System.currentTimeMillis()*1000000;
     		removeFinishedLayers();
     		
     		if(!isRecordPaused() && encodeEnabled ){
     			if(encodeWindow!=null){
                     videoEncoder.drainEncoder();
     			}
     		}
     		return;
 		}
    	 
    	 removeFinishedLayers();


    	 if(!isPreviewPaused()){//播放有效时就渲染播放

        		// Despite its name this holds microseconds: currentPtsNs/1000, and
        		// milliseconds*1000 from the wall clock.
        		long presentationTimeNs=0;
        		
        		if(useMainVideoPts){
        			presentationTimeNs=currentPtsNs/1000;  //已MainLayer为主
        		}else{
        			
        			// Preview clock = (now − anchor in ms) × 1000 + padRunTime − paused time.
        			// Example: an anchor 2000 ms ago, padRunTime 0 and 500,000 µs paused give
        			// 1,500,000 µs. On the first frame, or after runTimeSet, the clock instead
        			// restarts at padRunTime with a new anchor.
        			if(pauseStartMillis!=0&&  !runTimeSet){
        				presentationTimeNs=(System.currentTimeMillis()-pauseStartMillis)*1000+padRunTime-pausedDurationUs;
        			}else{
        				presentationTimeNs=padRunTime;
        				pauseStartMillis=System.currentTimeMillis();
        				runTimeSet=false;
        				pausedDurationUs=0;
        			}
        		}
        		if(presentationTimeNs<0){ //时间为负数时校正为0
        			presentationTimeNs=0;
        		}
        		// Example: with loopTimeNs 5,000,000, a computed time of 5,000,040 re-anchors the
        		// clock at now and reports 0 for this frame.
        		if(loopTimeNs>0){
        			 if(presentationTimeNs>loopTimeNs){
        				 pauseStartMillis=System.currentTimeMillis();
        				 runTimeSet=false;
        				 pausedDurationUs=0; 
        				 presentationTimeNs=0;
        			 }
        		}
                
         	   postThreadProgress(presentationTimeNs); 
         	     
         	   notifyThreadProgress(presentationTimeNs);
        		
			   // Every layer receives the same preview time before anything is drawn.
			   for(Layer layer:layers){//在这里把时间传递给每一个layer,通知当前时间.
					layer.setCurrentTime(presentationTimeNs);
			   }
        	   if(encodeEnabled &&  isRecordPaused() == false){
        		  if(encodeWindow!=null){
        			  // With main video timing, a mainVideoPtsNs of 0 falls back to the frame
        			  // counter. Example: at 25 fps the third frame gives 120,000 µs, which
        			  // becomes 120,000,000 ns.
        			  if (useMainVideoPts) {
        				  lastFrameTimeNs=0;
        				  currentPtsNs = mainVideoPtsNs;  //由主PTS控制
      					if(currentPtsNs==0){
      						currentPtsNs=nextFrameTimeNs()*1000;
      					}
        			  }else{
        				  if(micLine != null){
        					if( micLine.isStarted()){
	      						// A paused microphone is resumed on this frame, and currentPtsNs
	      						// keeps its previous value until the next frame.
	      						if(micLine.paused){
	      							micLine.resume();
	      						}else{
			      					long minppTime=System.nanoTime()-micLine.startTimeNs;
			      					
		     						// Nanoseconds since the microphone started, plus encodedFrames
		     						// times a fixed per-frame constant in nanoseconds.
		     						currentPtsNs = (long)( minppTime + (micLine.encodedFrames* 2.3219956E07F) );
		     				 
	      						}
		     				 
	      					}else{
	      						// The first recorded frame starts the microphone and is stamped 0.
	      						micLine.start();
	      						currentPtsNs =0;
  			        		 }
        				  }else{
        					if(audioLine != null){
	        			    	if(audioLine.isRecording()){
		     						// The external PCM line supplies the timestamp once it is
		     						// recording. The first frame starts the line at timestamp 0.
		     						currentPtsNs = audioLine.getCurrentPTSNS();
	        			    	}else{
	        			    		lastFrameTimeNs=0;	
		     						currentPtsNs = 0;
	        			    		audioLine.start();
	        			    	}
        					}else{
        						currentPtsNs=nextFrameTimeNs()*1000;
        					}
        		         }
        		      }
        		  
        		   // Reports the encoder timestamp in microseconds.
        		   postRunTime(currentPtsNs/1000);
        		  }
        	 }// end of encode render.
        		
   				// The preview pass draws at pad size. If beginFrame fails, the frame is not
   				// presented and 1204 is posted.
   				if(previewEncoder!=null){
					previewEncoder.makeCurrent(); 
					GlViewport.setViewport(padWidth,padHeight);
					GlViewport.clear();   
					  
					if(LayerShader.beginFrame(backgroundRed, backgroundGreen,backgroundBlue,backgroundAlpha,3)){
							prepareLayers();
						    applyLayerState(false);
					        LayerShader.endFrame();    
					        
					       // Both the frame output and the snapshot happen before swapBuffers
					       // presents the frame.
					       outputFrame(currentPtsNs/1000);
					       if (isSnapShotPending()) {
	                        captureSnapShot();
                           }
					        
					        previewEncoder.setPresentationTime(currentPtsNs);
					        previewEncoder.swapBuffers();
					}else{
						postCount(1204);
					}
				}
    	 }//播放器渲染完成.
        	
        	//下面是编码器渲染,如果encodeEnabled为false,那么是不会进来的
    	 if(!isRecordPaused() && encodeEnabled) {
    		    	
		    	if(encodeWindow==null){
				      startEncoder();
				 }
			 
		    	if(encodeWindow!=null && currentPtsNs > lastEncodedPtsNs){
	    			encodeWindow.makeCurrent();
    				GlViewport.setViewport(encodeWidth, encodeHeight);
    				 if(LayerShader.beginFrame(backgroundRed, backgroundGreen,backgroundBlue,backgroundAlpha,2)){
    					   // Layers are prepared again only when the preview pass, which normally
    					   // prepares them, was skipped.
    					   if(isPreviewPaused()){
				    				        prepareLayers(); 
				    				  } 
    					   applyLayerState(true);
    					   LayerShader.endFrame();
    					   
    					   // Drains output that is already encoded before the new frame is
    					   // submitted.
    					   videoEncoder.drainEncoder();
    					   
    					   // Recorded even when the stretched time below is negative and the frame
    					   // is not submitted, so that timestamp cannot be retried.
    					   lastEncodedPtsNs=currentPtsNs;
       					   
    					   if(ptsAdjuster!=null){//用于变速的情况
   				    			long ptsTime=ptsAdjuster.stretchTime(currentPtsNs);
   				    			if(ptsTime>=0){
   				    				encodeWindow.setPresentationTime(ptsTime);  
   				    			
   				    				encodeWindow.swapBuffers();
   				    			}
   				    		}else{
    					       encodeWindow.setPresentationTime(currentPtsNs);    
    					       encodeWindow.swapBuffers();
    					   }
    				 }else{
    					 postCount(1204);
    				 }
    				 
    		    }else{
    		    	LSOLog.e("encode error; drop this frame!! current TimeStamp (NS):"+currentPtsNs+" last :"+lastEncodedPtsNs);
    			 }
       	 } else{  
       		 	
	       		 // While recording is paused with the encoder still alive, the microphone is
	       		 // paused. The recording branch above resumes it on the next recorded frame.
	       		 if(encodeWindow!=null){ 
	       			 if(micLine!=null){
	       				 if (micLine.paused == false) {
		       				 micLine.pause();
	       				 }
	       			 }
       			
       		 }
       		 
       	 }
    	
    }
    
	/**
	 * Prunes again after drawing, so layers that finished during this frame are released before
	 * the next one.
	 */
	final void renderFrame(){
    	drawFrame();
    	removeFinishedLayers();
    }
 
    /**
     * 按编码帧率计算下一帧的时间;
     * 没有录音时使用.
     * @return
     */
    private long nextFrameTimeNs(){
    	frameCounter++;
    	int frameRate=encodeFrameRate;
        if(frameRate<=0){
        	frameRate=25;
        }
    	return (frameCounter)*(1000000)/frameRate;
   }

	/**
	 * Checks neither running nor drawHandler. onAdded is called only on the posted path, and the
	 * display range is set on both paths.
	 */
	public LSOAECompositionLayer addAECompositionLayer(LSOAeCompositionAsset lsoAeaeCompositionAsset, long startTimeUs, long endTime) {
		
		LSOAECompositionLayer  compositionLayer=new LSOAECompositionLayer(lsoAeaeCompositionAsset,padWidth,padHeight);
		 
		if(isOnRenderThread()){
			this.attachLayer(compositionLayer);
		}else{ 
			drawHandler.postAddLayer(compositionLayer);
			compositionLayer.onAdded();
		}
		
		compositionLayer.setDisplayTimeRange(startTimeUs, endTime);
		return compositionLayer;
	}

	@Override
	public BitmapLayer addBitmapLayer(Bitmap dstBmp,LanSongFilter filter) {
		BitmapLayer bitmapLayer=null;
		if(drawHandler!=null && running ){
			bitmapLayer=new BitmapLayer(dstBmp, padWidth, padHeight,filter,updateMode);
			 if(isOnRenderThread()){
				 this.attachLayer(bitmapLayer);
			 }else{
				drawHandler.postAddLayer(bitmapLayer);
			 }
			 bitmapLayer.onAdded();
		}else{
			LSOLog.e("DrawPad is not running . add BitmapLayer error!");
		}
		return bitmapLayer;
	}

	/**
	 * DrawPad 自带的Canvas图层.
	 */
	@Override
	public CanvasLayer addCanvasLayer() {
		CanvasLayer  canvasLayer=null; 
		if(drawHandler!=null && running ){
			canvasLayer=new CanvasLayer(padWidth,padHeight,null,updateMode);
			 if(isOnRenderThread()){
				 this.attachLayer(canvasLayer);
			 }else{
				drawHandler.postAddLayer(canvasLayer);
			 }
			 canvasLayer.onAdded();
		}
		return canvasLayer;
	}

	/**
	 * Same pattern as the other add methods, but it takes a layer built by the caller and reports
	 * success as a boolean.
	 */
	public boolean addCustemLayer(Layer layer) {
		if(drawHandler!=null && running ){
			if(isOnRenderThread()){
				this.attachLayer(layer); 
			}else{
				drawHandler.postAddLayer(layer); 
			}
		    layer.onAdded();
		    return true;
		}
	    return false; 
		
	}

	@Override
	public DataLayer addDataLayer(int width, int height) {
		DataLayer layer=null;
		if(drawHandler!=null && running ){
			layer=new DataLayer(width,height,padWidth,padHeight,null,updateMode);
			 if(isOnRenderThread()){
				 this.attachLayer(layer);
			 }else{
				drawHandler.postAddLayer(layer);
			 }
			 layer.onAdded();
		}else{
			LSOLog.e("DrawPad is not running . add DataLayer error!");
		}
		return layer;
	}

	public GifLayer addGifLayer(int resID) {
		
		GifLayer  layer=null;
		if(drawHandler!=null && running ){
			layer=new GifLayer(context, resID, padWidth, padHeight);
			if(isOnRenderThread()){
				this.attachLayer(layer);
			}else{
				drawHandler.postAddLayer(layer);
			}
			layer.onAdded();
		}else{
			LSOLog.e("DrawPad is not running . add gifPath error!");
		}
		return layer;
	}

	public GifLayer addGifLayer(String gifPath) {
		GifLayer  layer=null;
		if(drawHandler!=null && running ){
			layer=new GifLayer(gifPath, padWidth, padHeight);
			if(isOnRenderThread()){
				this.attachLayer(layer);
			}else{
				drawHandler.postAddLayer(layer);
			}
			layer.onAdded();
		}else{
			LSOLog.e("DrawPad is not running . add gifPath error!");
		}
		return layer;
		
		
	}

	/**
	 * Builds the layer the same way as addGifLayer(String).
	 */
	public GifLayer addGifLayer2(String gifPath) {
		GifLayer  layer=null;
		if(drawHandler!=null && running ){
			layer=new GifLayer(gifPath,padWidth,padHeight);
			if(isOnRenderThread()){
				this.attachLayer(layer);
			}else{
				drawHandler.postAddLayer(layer);
			}
			layer.onAdded();
		}else{
			LSOLog.e("DrawPad is not running . add gifPath error!");
		}
		return layer;
	}

	/**
	 * Also returns null, with the same log, when the asset is null.
	 */
	public MVLayer addMVLayer(LSOMVAsset lsoMVAsset) {
		MVLayer  layer=null;
		if(drawHandler!=null && running  && lsoMVAsset!=null){
			layer=new MVLayer(lsoMVAsset, padWidth, padHeight,updateMode);
			if(isOnRenderThread()){
				this.attachLayer(layer); 
			}else{
				drawHandler.postAddLayer(layer); 
			}
			layer.onAdded();
		}else{
			LSOLog.e("DrawPad is not running . add MVLayer error!");
		}
		return layer;
	}

	/**
	 * Any exception while building the asset or the layer, or while adding it, yields null. The
	 * one log line covers both that case and a pad that is not running.
	 */
	public MVLayer addMVLayer(String zipPath, String audioPath) {
		  
		MVLayer  layer=null;
		if(drawHandler!=null && running ){
			
			try {
				layer=new MVLayer(new LSOMVAsset(zipPath, audioPath), padWidth, padHeight,updateMode);
				if(isOnRenderThread()){
					this.attachLayer(layer); 
				}else{
					drawHandler.postAddLayer(layer); 
				}
				layer.onAdded();  
				
			} catch (Exception e) {
				e.printStackTrace();
				layer=null;
			} 
		}
        if(layer==null){
        	LSOLog.e("DrawPad is not running . add MVLayer error!");
        }
		return layer;
	}

	public MVLayer2 addMVLayer2(LSOMVAsset2 asset) {
		MVLayer2  layer=null;
		if(drawHandler!=null && running  && asset!=null){
			layer=new MVLayer2(asset,padWidth,padHeight,updateMode);
			if(isOnRenderThread()){
				this.attachLayer(layer); 
			}else{
				drawHandler.postAddLayer(layer); 
			}
			layer.onAdded();
		}else{
			LSOLog.e("DrawPad is not running . add MVLayer error!");
		}
		return layer;
	}

	/**
	 * Allowed once per pad. onReset runs before the layer is attached. The log text mentions size,
	 * but it also fires when the pad is not running or a main video layer already exists.
	 */
	public VideoLayer addMainVideoLayer(int videoWidth,int videoHeight, LanSongFilter filter) {
		VideoLayer  layer=null;
		if( videoWidth>0 && videoHeight>0 && running && mainVideoAdded==false ){
			    layer=new VideoLayer(context,drawHandler,null,videoWidth, videoHeight, padWidth, padHeight,filter,updateMode);
				layer.onReset();
				
				if(isOnRenderThread()){
					this.attachLayer(layer); 
				}else{
				    drawHandler.postAddLayer(layer); 
				}
                layer.onAdded();
                mainVideoAdded=true; 
		}else{
			LSOLog.e("video width or height  is zero .add Video AeLayer Error");
		}
		return layer;  //返回此视频图层
	}

	/**
	 * Checks neither running nor drawHandler. On the render thread it calls initLayer and addLayer
	 * itself and skips onAdded; the posted path calls onAdded.
	 */
	public LSOPhotoAlbumLayer addPhotoAlbumLayer(LSOPhotoAlbumAsset lsoPhotoAlbumAsset, long startTimeUs, long endTime) {
		
		LSOPhotoAlbumLayer  albumLayer=null;
		if(lsoPhotoAlbumAsset!=null){
		 
			  albumLayer=new LSOPhotoAlbumLayer(lsoPhotoAlbumAsset,padWidth,padHeight);
			  if(isOnRenderThread()){
					albumLayer.initLayer();
					addLayer(albumLayer);
				 }else{
					drawHandler.postAddLayer(albumLayer);
					albumLayer.onAdded();
				 }
			  albumLayer.setDisplayTimeRange(startTimeUs, endTime);
		}
		return albumLayer;
	}

	/**
	 * Unlike the other add methods, it does not call onAdded.
	 */
	public boolean addSubLayer(SubLayer subLayer) {
		if(drawHandler!=null && running ){
			 if(isOnRenderThread()){
				 this.attachLayer(subLayer); 
			 }else{
				drawHandler.postAddLayer(subLayer); 
			 }
			 return true;
		}
		return false;
	}

	public TextureLayer addTextureLayer(int textureID, int texturePicWidth, int texturePicHeight, LanSongFilter filter) {

		TextureLayer  layer=null;
		if(drawHandler!=null && running ){
			layer=new TextureLayer(textureID,texturePicWidth,texturePicHeight,padWidth, padHeight,filter,updateMode);
			 if(isOnRenderThread()){
				 this.attachLayer(layer); 
			 }else{
				drawHandler.postAddLayer(layer); 
			 }
			 layer.onAdded();
		}else{
			LSOLog.e("DrawPad is not running . add BitmapLayer error!");
		}
		return layer;
		
		
		
	}

	/**
	 * Needs positive sizes and a running pad, but does not check drawHandler.
	 */
	public TwoVideoLayer addTwoVideoLayer(int width, int height) {
		TwoVideoLayer  layer=null;
		if( width>0  && height>0 && running ){
			layer=new TwoVideoLayer(context,drawHandler, null, null,width,height, padWidth, padHeight,updateMode);
			 if(isOnRenderThread()){
				 this.attachLayer(layer); 
			 }else{
				drawHandler.postAddLayer(layer); 
			 }
			 layer.onAdded();
		}else{
			LSOLog.e("video width or height  is zero .add Video AeLayer Error");
		}
		return layer;
	}

	/**
	 * Needs positive sizes and a running pad, but does not check drawHandler.
	 */
	public VideoLayer addVideoLayer(int videoWidth,int videoHeight, LanSongFilter filter) {
		 
		VideoLayer  layer=null;
		if( videoWidth>0 && videoHeight>0 && running ){
			
			layer=new VideoLayer(context,drawHandler,null, videoWidth, videoHeight, padWidth, padHeight,filter,updateMode);
			 if(isOnRenderThread()){
				 this.attachLayer(layer); 
			 }else{
				drawHandler.postAddLayer(layer); 
			 }
			 layer.onAdded();
		}else{
			LSOLog.e("video width or height  is zero .add VideoLayer  Error");
		}
		return layer;
		
	}

	/**
	 * Returns null when the pad is not running or the media info fails to prepare.
	 */
	public VideoLayer2 addVideoLayer2(String path) {
		VideoLayer2  layer=null;
		if( running){
			BoxMediaInfo info=new BoxMediaInfo(path);
			if( info.prepare()){
				layer=new VideoLayer2(context,info,padWidth, padHeight,null,updateMode);
				 if(isOnRenderThread()){
					 this.attachLayer(layer); 
				 }else{
					drawHandler.postAddLayer(layer); 
				 }
				 layer.onAdded();
			}
		}
		return layer;
	}

	public ViewLayer addViewLayer() {
		ViewLayer  layer=null;
		if(drawHandler!=null && running ){
			layer=new ViewLayer(padWidth,padHeight,null,updateMode);
			 if(isOnRenderThread()){
				 this.attachLayer(layer); 
			 }else{
				drawHandler.postAddLayer(layer); 
			 }
			 layer.onAdded();
		}else{
			LSOLog.e("DrawPad is not running . add ViewLayer error!");
		}
		return layer;
	}

	/**
	 * The value is stored so the next startEncoder applies it. A live adjuster is updated at once.
	 */
	public void adjustEncodeSpeed(float encodeSpeed) {
		
		if(ptsAdjuster!=null){
			ptsAdjuster.setSpeed(encodeSpeed);
		}
		this.encodeSpeed=encodeSpeed;
		
	}

	/**
	 * Posts message 16 with the layer. Nothing happens before the handler exists.
	 */
	public void bringLayerToBack(Layer layer) {

		if(drawHandler!=null){
			
			drawHandler.sendMessage(drawHandler.obtainMessage(16, layer));
		}
		
	}

	public void bringLayerToFront(Layer layer) {
		if(drawHandler!=null ){
			
			// Posts message 15 with the layer.
			drawHandler.sendMessage(drawHandler.obtainMessage(15, layer));
		}
	}

	public void changeLayerLayPosition(Layer layer, int lay) {
		if(drawHandler!=null && layer!=null ){
			LayerMove message=new LayerMove(layer,lay);
			drawHandler.postLayerOrder(message);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(running){
			Looper.myLooper().quit();
			running=false;
		}
		running=false;
	}

	public AudioLine getAudioLine() {
		return audioLine;
	}

	public String getAudioRecordPath() {
		return  audioRecordPath;
	}

	public PreviewRenderHandler getHandler() {
		return drawHandler;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Prepares, draws and finishes each layer in turn, without taking the layer lock.
	 */
	@Override
    protected final void onDraw() {  
		for(Layer layer:layers){
			layer.prepareTransform(); 
			layer.drawLayer();
			layer.finishTransform();
		}
	}
	
	@Override
	public void pauseRefreshDrawPad() {
		super.pauseRefreshDrawPad();
		if(running){
			// Recorded in microseconds so resumeRefreshDrawPad can add the paused span to
			// pausedDurationUs.
			refreshPauseStart=(System.currentTimeMillis())*1000; 
		}
	}

	/**
	 * 停止DrawPad的主线程.
	 */
	@Override
	public void release() {
		releaseDrawPad();
	}
	
	/**
	 * While running, it stops frame output, pauses recording and refresh, posts message 3 and
	 * waits up to 500 ms. The flags are then cleared whether or not the render thread has
	 * finished.
	 */
	@Override
	public void releaseDrawPad() {
		
		if(running){
			this.setOutFrameActive(false);
			pauseRecordDrawPad();
			pauseRefreshDrawPad();
    		drawHandler.sendMessage(drawHandler.obtainMessage(3));
    		waitForFrame();
		}
		busy=false;
		running=false;
	}

	/**
	 * Clears the layers directly on the render thread. From any other thread it posts message 21.
	 */
	@Override
	public void removeAllLayer() {

		if(drawHandler!=null && running ){
			if(isOnRenderThread()){
				this.clearLayers();
			}else{
				drawHandler.sendMessage(drawHandler.obtainMessage(21));
			}
		}else{
			LSOLog.w("DrawPad is not running . remove layer failed!");
		}
	}

	@Override
	public void removeLayer(Layer layer) {

		if(drawHandler!=null && running ){
			// The layer is marked before it is removed on either path.
			layer.markDeleted();  
			if(isOnRenderThread()){ 
				this.detachLayer(layer);
			}else{
				drawHandler.sendMessage(drawHandler.obtainMessage(11,layer));
			}
		}else{
			LSOLog.w("DrawPad is not running . remove layer failed!");
		}
	}

	@Override
	public void resumeRefreshDrawPad() {
		
		super.resumeRefreshDrawPad();
		
		// Example: paused at 10,000,000 µs and resumed at 12,500,000 µs adds 2,500,000 µs to the
		// paused total.
		if(refreshPauseStart>0){
			long start=System.currentTimeMillis()*1000;
			long duringTime=start-refreshPauseStart;
			pausedDurationUs+=duringTime;
		}
	}
 
	@Override
	public void run() {
		 try {
			    renderThread=Thread.currentThread();
			
			    // sizeCheck comes from the superclass. It rounds the encoder size again before the
			    // encoder is configured.
			    if (sizeCheck) {
					encodeHeight = EncodeUtil.alignTo16Round(encodeHeight);
					encodeWidth = EncodeUtil.alignTo16Round(encodeWidth);
			    }
        	   
	            eglCore = new EglCore(1);
	            if(displaySurface!=null){
	                 previewEncoder=new EglWindowSurface(eglCore,displaySurface); 
	                 initialized=previewEncoder.createSurface();
	                 // If the preview surface fails, EGL is released and the waiter is woken while
	                 // initialized is false, so startDrawPad returns false.
	                 if(!initialized){
	                	 if(eglCore!=null){
	                		 eglCore.release();
	                		 eglCore=null;
	                	 }
	                	 notifyFrame();
	                	 return;
	                 }
	            }
	            // The encoder is started before the Looper exists, and it shares the same EGL
	            // context.
	            if( isRecordPaused()==false && encodeEnabled){
	            	startEncoder();
	            }
	            
                 // Looper.prepare此函数中,会new 一个Looper ,由此Looper构建一个消息队列。 并使得调用此方法的Thread，成为此消息队列的owner.
	             Looper.prepare();
 
	             // Created after Looper.prepare, so it is bound to this thread's queue.
	             drawHandler= new PreviewRenderHandler(this,this);
	             frameCounter=0;
	             
	             // Only AUTO_FLUSH with a nonzero fps gets a timer. Example: 25 fps gives a period
	             // of 1000/25 = 40 ms. An fps above 1000 gives a period of 0, and Timer.schedule
	             // rejects that with IllegalArgumentException.
	             if(updateMode==DrawPadUpdateMode.AUTO_FLUSH){
	            	 if(updateIntervalFps!=0){
	            		 frameIntervalMs=1000/updateIntervalFps;//周期FPS值.
	            		 updateTimer=new Timer();
	            		 updateTimer.schedule(new RefreshTimerTask(this), 0,frameIntervalMs);
	            	 }
	             }
		         // One surface is made current so the GL calls below have a context.
		         if(previewEncoder!=null){
					    previewEncoder.makeCurrent();
					    GlViewport.setViewport(padWidth, padHeight);
				 }else if(encodeWindow!=null){
					    encodeWindow.makeCurrent();
					    GlViewport.setViewport(encodeWidth,encodeHeight);  
				 }
				 // Missing surfaces pause their pass, so drawFrame never touches a null preview or
				 // encoder surface.
				 if(previewEncoder==null){
					 markPreviewPaused();
				 }
				 if(encodeWindow==null){
					 this.setRecordPaused(true);//如果为null,则暂停录制
				 }
            
                 initialized=true;
             
		         GLES20.glClearColor(0, 0, 0, 0); 
		         GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);
		         running = true;

		         // Releases startDrawPad here, which happens before LayerShader.init runs.
		         notifyFrame(); 
		         
				 LayerShader.init();
		         
                 // Blocks here, handling messages, until the Looper quits; everything after it is
                 // teardown on this thread. An exception out of a message is reported, and the
                 // teardown still runs.
                 try {
                     Looper.loop();
                 } catch (Exception e) {
                     LSOLog.e("DrawPadViewRunnable error.", e);
                     postCount(1200);
                 }

	            //下面是退出后需要的函数
                 running = false; 
   			     LayerShader.release();
   				 
	             if(micLine!=null){
	            	micLine.stop();
	            	micLine.release();
					micLine=null;
				 }
	             if(audioLine!=null){
	            	this.audioRecordPath= audioLine.stop();
	            	 audioLine.release();
	            	 audioLine=null;
				 }
	             
			     if(updateTimer!=null){
		          		updateTimer.cancel();
		          		updateTimer=null;
		          }
	             
	             frameCounter=0;
				 if(this.videoEncoder!=null){
					try {
						videoEncoder.getNextPtsUs(-1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					videoEncoder.release();
					videoEncoder = null;
				 }
	             releaseAllLayers(); 
				 if(previewEncoder !=null){
					 previewEncoder.release();
					 previewEncoder=null;
				 }
				 
				 GlApi.flushPipeline();
	             
	            // Releases encodeWindow and wakes waiters. Its encoder and audio steps do nothing
	            // here, since those objects are already null.
	            stopEncoder();
	            super.release();
	            if(eglCore!=null){
				      eglCore.release();
	            	  eglCore=null;
				}
				
	            displaySurface=null;
	            encodeEnabled=false;
	            
	            notifyFrame();
	            
	            postStop();
	            
        } catch (Exception e) {
        	// Wakes a waiting startDrawPad at once instead of letting it sit out the 500 ms
        	// timeout.
        	notifyFrame();
            e.printStackTrace();
            LSOLog.e("DrawPadViewRunnable error.", e); 
            postCount(1200);
            EncodeUtil.sleepMillis(20);
        }  
	}
	/**
	 * 开始分段DrawPad录制
	 */
	public void segmentStart() {
		// 分段开始录制,即我们生成一个新的encodePath 即可
		if (videoEncoder == null && encodeWindow == null) {
			encodePath = FileUtils2.newTempFilePath();//我们新生成一段视频录制.
			audioRecordPath = null;
			drawHandler.sendMessage(drawHandler.obtainMessage(18));
		}
	}

	/**
	 * 停止录制,返回录制的路径; 有录音时返回合并声音后的路径.
	 * @return 分段录制的路径
	 */
	public String segmentStop() {
		if (videoEncoder != null && encodeWindow != null) {
			drawHandler.sendMessage(drawHandler.obtainMessage(19));
			waitForFrame();
			if(audioRecordPath!=null && encodePath!=null){//合并声音的视频.

				String newPath=FileUtils2.newTempFilePath();
				ExportTask.mergeAudioVideo(encodePath, audioRecordPath, newPath);
				return newPath;
			}else{
				return encodePath;
			}
		}
		return null;
	}

	public void setDisplaySurface(Surface displaySurface) {
		this.displaySurface = displaySurface;
	}

	
	/**
	 * Sizes are rounded with alignTo16Round before validation. Any null path or non-positive value
	 * disables encoding and logs a warning.
	 */
	public void setEncoderEnable( int width,int height,int bitRate,int frameRate,String path) {

		this.encodePath=path;
		this.encodeWidth=width;
		this.encodeHeight=height;
		this.encodeBitRate=bitRate;
		this.encodeFrameRate=frameRate;
		
		encodeWidth=EncodeUtil.alignTo16Round(encodeWidth);
		encodeHeight=EncodeUtil.alignTo16Round(encodeHeight);
		
		if(encodePath!=null && encodeWidth>0 && encodeHeight>0 && encodeBitRate>0 && encodeFrameRate>0){
			encodeEnabled=true;
		}else{
			encodeEnabled=false;
			LSOLog.w("set encode enable error. may be some param is error."+encodePath+encodeWidth+"x"+encodeHeight+"br:"+encodeBitRate+" fr:"+encodeFrameRate);
		}
		 
	}


	/**
	 * 设置当到达一定时间后循环播放
	 * 
	 * @param timeUs 微秒时间
	 */
	public void setLoopingWhenReachTime(long timeUs){
		
		synchronized(this){
			if(timeUs>1000*1000){//要大于1秒钟
				this.loopTimeNs=timeUs;
			}
		} 
	}
	
	/**
	 * 设置录制外部PCM数据,会关闭Mic录音.
	 * @param enable true:录制
	 * @param sampleRate 采样率.
	 * @param channelCount 声道数.
	 * @param bitrate 音频的比特率.
	 */
	public void setRecordExtraPcm(boolean enable,int sampleRate,int channelCount,int bitrate) {
		if(enable){
		  if(recordMic){
			  recordMic=false;
		  }
		  if(audioLine!=null){
			  audioLine.release();
			  audioLine=null;
		  }
		  audioLine=new AudioLine(channelCount,sampleRate,bitrate);
		}
	}

	/**
	 * Turning the microphone on releases any external PCM line. Turning it off leaves that line
	 * unchanged.
	 */
	public void setRecordMic(boolean record){
		this.recordMic = record;
		if(this.recordMic){
			if(audioLine!=null){
				audioLine.release();
				audioLine=null;
			}
		}
	} 
	
	@Override
	public void setUpdateMode(DrawPadUpdateMode mode,int fps) {

		synchronized (this) {
			updateMode=mode;
			updateIntervalFps=fps;
			if(updateMode==DrawPadUpdateMode.AUTO_FLUSH){
				useMainVideoPts=false;
			}else{
				useMainVideoPts=true;
			}
		}
	}
	
	/**
	 * 设置是否以主Layer(视频层)的时间戳做为画面时间戳.
	 * 为false时,以录音或编码帧率计算的时间为主.
	 * 
	 * @param use
	 */
	public void setUseMainVideoPts(boolean use){
		
		 if (running) {
			LSOLog.e("set use main Video pts ERROR!!!, DrawPad is using...");
		}
		useMainVideoPts=use;
	}
	
	/**
	 *   开始DrawPadThread的绘制线程,并等待其初始化完成.
	 *   
	 * @return true表示开启成功.
	 */
	@Override
	public boolean startDrawPad() {
		
		if (running == false) {
			setOutFrameActive(true);
			new Thread(this).start();//这里会开启一个线程去执行画面刷新.
			waitForFrame();
		}
		return initialized;
	}
	
	public  boolean startDrawPad(boolean refreshPause) { 
		// Set before the thread starts, so the first frames already honor it.
		setRefreshPaused(refreshPause);
		return startDrawPad();
	}

    /**
     *  释放并停止DrawPadThread的所有操作.
     */
	@Override
	public void stopDrawPad() {
		releaseDrawPad();		
	}
	
	public void swapTwoLayerPosition(Layer layer1, Layer layer2) {
		if(drawHandler!=null && layer1!=null && layer2!=null){ 
			LayerMove message=new LayerMove(layer1,layer2);
			drawHandler.postLayerOrder(message);
		}
		
	}
	
	 
}
