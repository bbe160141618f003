/*
 * Composes a list of layers into an encoded video on a dedicated thread and can mux mixed audio
 * into the result. setup() starts the thread and blocks until run() has prepared the EGL encoder.
 * run() then idles, applying queued layer changes, until start() clears keepRunning. It then steps
 * a timestamp from zero to maxTimeUs, draws every layer for each step and encodes the frame, and
 * finally posts the output path through postCompleted. Calls from other threads only queue adds,
 * removals and reorders, which the draw thread applies under locks before each frame; cancel()
 * stops the loop and waits for run() to signal that it has finished.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;

import com.lansosdk.LanSongAe.LSOAeDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 多图层面板, 在自己的线程中把所有图层绘制并编码成视频.
 */
public class DrawPadAllRunnable2 extends ListenerFeedback implements Runnable {
    private Context  context;
    /**
     * Guards pendingPositionChange, layerToBack and layerToFront; callers set them and
     * processPendingChanges consumes them.
     */
    private Object   changeLock           = new Object();
    /**
     * Monitor for the handshake between setup()/cancel(), which wait on it, and run(), which
     * signals it.
     */
    private final Object signalLock = new Object();
	/**
	 * Set by notifySignal and cleared by the waiting side before it starts the thread or stops the
	 * loop, so a signal sent before the wait begins is not lost.
	 */
	private volatile boolean signaled=false;

	/**
	 * Zero means run() derives the bitrate from the aligned pixel count.
	 */
	private int        encodeBitrate      = 0;
    /**
     * Zero means automatic: the encoder is prepared at 25 and run() may replace this with the
     * average of the added video layers' rates.
     */
    private int        frameRate          = 0;
    /**
     * True once prepareEncoder succeeds; start() returns it.
     */
    private boolean    encoderReady       = false;
    private Layer      layerToBack        = null;
    private Layer      layerToFront       = null;
    /**
     * At most one pending move or swap; a new request is ignored while one is queued.
     */
    private LayerMove pendingPositionChange = null;

    /**
     * Cleared by cancel, by failure or by the catch block to end either loop in run().
     */
    private AtomicBoolean running      = new AtomicBoolean(false);
    /**
     * Count of frames drawn in the encoding loop; the frame timestamp is derived from it.
     */
    private long             frameIndex    = 0;
    /**
     * Path of the encoder's video-only output; it is deleted on failure or after a successful
     * audio merge.
     */
    private String           tempPath;
    private AudioLayerManager audioMixer;
    /**
     * Result of audioMixer.releaseResources; when true the mixed audio is merged into the output.
     */
    private boolean           audioMixed = false;
    /**
     * Set on cancel or a draw/encode error so run() deletes the output instead of posting it.
     */
    private boolean           failed     = false;
    /**
     * Set only by the catch block in run(); after that cancel() returns at once, because run() has
     * already signalled.
     */
    private AtomicBoolean     errored    = new AtomicBoolean(false);

    /**
     * Draw order from back to front; structural changes happen on the draw thread while holding
     * this list's lock.
     */
    private ArrayList<Layer> layers;
	private ArrayList<Layer> pendingRemovals;
	private ArrayList<Layer> pendingAdds;
	/**
	 * Guarded by the pendingRemovals lock; asks the draw thread to release every layer before the
	 * next frame.
	 */
	private boolean clearRequested;
	/**
	 * Last timestamp (inclusive) the encoding loop draws, in microseconds.
	 */
	private long maxTimeUs;
	private int width;
	private int height;
	/**
	 * When true, run() rounds width and height to multiples of 16 with EncodeUtil.alignTo16Round
	 * before preparing the encoder.
	 */
	private boolean checkSize=true;
	private EglEncoderSession eglSession;
	/**
	 * The thread running run(); add methods compare against it to decide between adding directly
	 * and queuing.
	 */
	private Thread drawThread;
	/**
	 * Prevents the encoder error check from running before the first frame is encoded.
	 */
	private boolean firstDraw=true;
	private int idleCount;
	private boolean keepRunning=true;
	/**
	 * Sum and count of whole frame rates from video layers between 20 and 31 fps, used for the
	 * automatic frame rate.
	 */
	private int frameRateSum=0;
	private int frameRateCount=0;
    //------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * 
     * 构造函数, 初始化多个Layer的容器
     * 
     * @param context
     * @param w 父面板的宽
     * @param h 父面板的高
     * @param timeUs 父面板显示的总时长, 单位微秒
     * 
     */
    public DrawPadAllRunnable2(Context context,int w,int h,long timeUs){
    	super();
    	// durationUs is an inherited field; maxTimeUs gets the same value and bounds the encoding
    	// loop.
    	this.durationUs=timeUs;
    	this.context=context;
    	this.width=w;
    	this.height=h;
        layers=new ArrayList<Layer>();
        audioMixer=new AudioLayerManager();
        // The audio mixer is told the total duration up front so mixed audio can span the whole
        // pad.
        audioMixer.setMediaLayerByHandle(timeUs);
        pendingRemovals=new ArrayList<Layer>();
        pendingAdds=new ArrayList<Layer>();
        this.maxTimeUs=timeUs;
    }
    /**
     * Adds a layer only once, then renumbers every layer so each index matches its position in the
     * list.
     */
    private void addLayerInternal(Layer layer) {
    	synchronized (layers) {
    		if (!layers.contains(layer)) {
                layers.add(layer);
                updateLayerIndices();
            }
		}
    }
    private boolean isCurrentThread() {
    	// drawThread is null until run() has passed the size check, so before that every caller
    	// counts as another thread.
    	return Thread.currentThread()==drawThread;
    }
    
    /*****************************线程控制开始************************************************************************************************************************/
    /**
     * 这个函数将会等待一个特殊的信号之后返回
     */
    private void waitForSignal()
    {
        // The loop re-checks the flag, so spurious wakeups and interrupts do not end the wait
        // early.
        synchronized (signalLock) {
            while (!signaled) {
                try {
                    signalLock.wait();
                }catch (InterruptedException e) {
                    //no op
                }
            }
        }
    }
    /**
    * 
    * 发送信号函数 
    * 
    */
    private void notifySignal()
    {
    	synchronized (signalLock) {
    		 signaled=true;
             // notify wakes only one waiter; callers (setup or cancel) wait one at a time.
             signalLock.notify();
		}
    }
    /*****************************线程控制结束************************************************************************************************************************/
    
    
    
    /**
     * 真实运行的地方.
     * 把所有的步骤 均在此完成. 提交或删除显示media的步骤也会运行在此线程中
     */
    @Override
    public void run() {
    	try {
    		// Alignment happens before the minimum-size check, so for example 318x318 becomes
    		// 320x320 (102400 pixels) and passes.
    		if(checkSize ){
	            width  = EncodeUtil.alignTo16Round(width);  
	            height = EncodeUtil.alignTo16Round(height);
    		}
            // Pads under 102400 pixels report error 1208, and the signal still goes out so setup()
            // does not block forever.
            if(height*width<102400){
            	LSOLog.e("分辨率过低, 抛出错误");
            	postError(1208);
            	this.notifySignal();
            	return;
            }
            drawThread=Thread.currentThread();//获取当前线程并保存.
            if (this.encodeBitrate == 0) {
            	int bufferSize=width*height;
            	// Only applied when no bitrate was set through setEncodeBitrate before setup().
            	encodeBitrate=EncodeUtil.bufferSizeForPixels(bufferSize);//根据分辨率得到码率
            }
            
            eglSession = new EglEncoderSession();
			eglSession.initEncoder();
			tempPath=FileUtils2.newTempFilePath();
			int frame=25;		
			if(this.frameRate!=0){
				frame=this.frameRate;
			}
			// The encoder is prepared at the explicit frame rate if set, else 25; a later
			// automatic rate changes timestamps only.
			encoderReady=eglSession.prepareEncoder(width, height, encodeBitrate, frame, tempPath);

			// On failure encoderReady stays false, so start() returns false once setup() has been
			// released.
			if (encoderReady==false) {
				this.notifySignal();
				return;
			}

            EncodeUtil.logRunning(getClass().getName());
			eglSession.drawFrame();
        
	        GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
	        GlApi.bindFramebuffer(16384);
	        // running and encoderReady become true before the signal, so setup()'s caller can add
	        // layers right away.
	        running.set(true);
	        encoderReady=true;
	        // Releases setup(); from here calls on other threads queue their layers for this
	        // thread to initialize.
	        this.notifySignal();
	        CompositionBridge.shaderStep3(width, height);
	        
	        GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
	        GlApi.bindFramebuffer(16384);
	        LayerShader.prepare();
	        
	        // Pre-start phase: applies filters and queued changes until start() clears keepRunning
	        // or cancel clears running; nothing is encoded here, and the loop does not sleep.
	        while(keepRunning && running.get()){
	        	updateLayers();
	        	processPendingChanges();
	        }
	        if( audioMixer!=null){
	           // The audio mix is finalized before encoding starts; audioMixed records whether
	           // there is a track to merge later.
	           audioMixed=audioMixer.releaseResources();
	        }

	        if(running.get()){
	        	if(eglSession!=null){
	        		if (eglSession.isReady() == false) {
	        			eglSession.drain();
					}
	        	}
	        }
	        
	        long currentTimeUs=0;
	        frameIndex=0;
	        
	        // Automatic frame rate example: layers at 30 and 25 fps give frameRateSum 55 and count
	        // 2, so frameRate becomes 27.
	        if(frameRateSum>0 && frameRateCount>0 && this.frameRate==0){  //自动帧率时, 用已加入视频层的平均帧率作为编码帧率
	        	this.frameRate=frameRateSum/frameRateCount;
	        	LSOLog.d("set DrawPadAllExecute2 frame rate is :"+this.frameRate);
	        }
	        // The bound is inclusive: at 25 fps with maxTimeUs 2000000, timestamps 0, 40000, …,
	        // 2000000 produce 51 frames.
	        while(running.get() && currentTimeUs<=maxTimeUs){
	        	updateLayers();
	        	processPendingChanges();
	        	// With no layers the clock does not advance; the loop sleeps 2 ms and waits for
	        	// layers to be added.
	        	if(layers.size()>0){	        		
	        		updateMVLayers();
	        		drawFrame(currentTimeUs);
	        		// A value of -2 from getEncodedDurationUs after the first frame is treated as
	        		// an encoder failure: error 1200, stop, discard output.
	        		if(eglSession!=null && firstDraw==false &&  eglSession.getEncodedDurationUs()==-2){
	        			postError(1200);
	        			running.set(false);
	        			failed=true;	        			
	        		}   		
	        		frameIndex++;
	        		// The multiplication uses long before dividing, so frameIndex*1000000 does not
	        		// overflow int; frame 3 at 30 fps gives 100000 us.
	        		if(this.frameRate!=0)
	        			currentTimeUs=(frameIndex*1000000L)/this.frameRate;
	        		else
	        			currentTimeUs=(frameIndex*1000000L)/25;
	        	}else{
	        		 EncodeUtil.sleepMillis(2);
	        		 
	        		 if(layers.size()==0){
	        			 idleCount++;
	        			 if(idleCount/2000==0){
	        				 LSOLog.w("drawPad container is not Run.  no layer..");
	        			 }
	        		 }
	        	}	
	        }//end while

            //声音和视频整理工作
	        LayerShader.release();

	        // Called only for its effect on the session; the returned timestamp is not used.
	        if(eglSession!=null)
	        	eglSession.getNextPtsUs();
	        
	        // Layers are released on this thread, before the EGL session they were drawn with is
	        // released.
	        releaseLayers();
	        
	        if(eglSession!=null){
	        	eglSession.release();
	        	eglSession=null;
	        }
	        running.set(false);
	        
	        // On failure or cancel the video is deleted and the audio mixer is released and
	        // dropped; no completion is posted.
	        if(failed){
	        	FileUtils2.deleteFile(tempPath);
	        	if(this.audioMixed && this.audioMixer!=null ){
	        		this.audioMixer.release();
					this.audioMixer=null ;
					audioMixed=false;
				}
	        }else{
	        	if(audioMixed){
		        	// Blocks until the mixer has written its output file.
		        	String audioPath=this.audioMixer.awaitOutputPath();
		        	String dstPath =FileUtils2.newTempFilePath();
		        	// If the audio file is missing or the merge fails, the video-only file is
		        	// posted instead so the caller still gets a result.
		        	if(FileUtils2.fileExist(audioPath) && mergeAudioVideo(tempPath, audioPath, dstPath)){
		        		FileUtils2.deleteFile(tempPath);
		        		postCompleted(dstPath);
		        	}else{
		        		postCompleted(tempPath);
		        	}
	        	}else{
	        		postCompleted(tempPath);
	        	}
	        }
	        EncodeUtil.logAlreadyCompleted("DrawPadAllRunnable2");
	        // Wakes a cancel() call that is waiting for run() to finish.
	        this.notifySignal();
    	}catch (Exception e) {
    		// Any exception cleans up GL and layer resources, deletes the output, reports error
    		// 1200 and signals so setup() or cancel() cannot hang.
    		LSOLog.e("DrawPadAllRunnable2 run is error!!!", e);
    		
    		LayerShader.release();  
    		
    		releaseLayers();
    		try {
    			if(eglSession!=null){
    	        	eglSession.release();
    	        	eglSession=null;
    	        }
			} catch (Exception e2) {
				e2.printStackTrace();
			}
    		
    		FileUtils2.deleteFile(tempPath);
    		running.set(false);
    		encoderReady=false;
    		postError(1200);
    		this.notifySignal();
    		e.printStackTrace();
    		// Makes later cancel() calls return at once instead of waiting for a signal that was
    		// already sent.
    		errored.set(true);
    		EncodeUtil.sleepMillis(20);    		
        }
    }
    private void drawFrame(long currentTimeUs){
    	// Every layer is moved to the current time before any drawing, so listeners called next
    	// see the updated state.
    	for (Layer l : this.layers) { //先让所有图层更新到当前时间, 为下面的绘制做准备;
    		l.updateFrame(currentTimeUs);
    	}  
    	postProgress(currentTimeUs);
    	postFrameUpdate(currentTimeUs);
    	  
    	// If the frame cannot be started, error 1204 stops the loop and marks the output as
    	// failed; nothing is encoded.
    	if(LayerShader.beginDraw(this.bgRed, this.bgGreen, this.bgBlue, this.bgAlpha, 6)==false){
    		postError(1204);
    		running.set(false);
			failed=true;	
			return;
    	}else{
			// Drawing holds this object's monitor, so other code that synchronizes on the pad
			// waits while a frame is built.
			synchronized (this) {
				if(eglSession!=null){
					// Canvas layers are drawn first so they sit beneath every other layer whatever
					// their list position.
					for (Layer l : this.layers) { // 先绘制纯色层
						if (l instanceof CanvasLayer) {
							l.drawLayer();
						}
					}
					// Other layers follow in list order, so a later index is drawn over an earlier
					// one.
					for (Layer l : this.layers) { // 绘制其他图层, 准备编码
						if (!(l instanceof CanvasLayer)) {
							l.drawLayer();
						}
						l.updateFrame(currentTimeUs);
						l.finishTransform();
					}
				}
			}
    	}
    	LayerShader.endDraw();
    	
    	if(eglSession!=null){
    		long outTime=currentTimeUs;
    		// The last timestamp can pass maxTimeUs; the encode time is capped so the output never
    		// ends past the set duration.
    		if(currentTimeUs>maxTimeUs){
    			outTime=maxTimeUs;
    		}
    	    eglSession.encodeFrame(outTime); 
    	}
        firstDraw=false;
    } 
    
    /**
     * Keeps each layer's stored index in step with its list position; it is run after every
     * insert, removal or reorder.
     */
    private void updateLayerIndices() {
        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).setIndexInDrawPad(i);
        }
    }
    
    private void processPendingChanges() {
    	
    	// The lock order is pendingRemovals then layers, the same as in the removal branch below.
    	synchronized (pendingRemovals) {
    		// Clear-all releases every current layer and drops pending removals, which makes any
    		// queued individual removal moot.
    		if(clearRequested){
    			synchronized (layers) {
    				for (int i = layers.size()-1; i >=0; i--) {
    					layers.get(i).release();
    					layers.remove(i);
    				}
    				layers.clear();	
				} 
    	    		
    	    	pendingRemovals.clear();	
    			clearRequested=false;
    		}
    		
    		 if( pendingRemovals.size() > 0){
    	    		// Each queued layer is released even when it is no longer in the list, and is
    	    		// taken off the queue back to front.
    	    		for(int k=pendingRemovals.size()-1;k>=0;k--){
    	    			Layer ll=pendingRemovals.get(k);
    	    			synchronized (layers) {
    	    				if(layers.contains(ll)){
    		    				layers.remove(ll);
    		    				updateLayerIndices();
    		    			}
    	    			}
    	    			ll.release();
    	    			pendingRemovals.remove(k);
    	    		}
    	    		pendingRemovals.clear();
    			}
		} 
    	
    	// Queued layers are initialized on this thread, where the GL context is current; sublayers
    	// are only marked as user-laid-out.
    	synchronized (pendingAdds) {              	
	    	 if(pendingAdds.size()>0){
	    		for(int k=0;k<pendingAdds.size();k++){
	    			Layer ll=pendingAdds.get(k);
	    			if(ll instanceof SubLayer){
	    				((SubLayer) ll).setLayoutByUser(true);
	    			}else{
	    				ll.initLayer();
	    			}
	    			addLayerInternal(ll);
	    		}
	    		pendingAdds.clear();
	    	 }
		} 
                
	    // Position requests are applied in order: a move or swap, then send-to-back, then
	    // bring-to-front; if one layer got both of the last two, it ends up in front.
	    synchronized (changeLock) {    		
	    	if (pendingPositionChange != null) {// 修改某一个layer的位置
	            LayerMove m =pendingPositionChange;
	            if (m != null) {
	            	synchronized (layers) {
	            		// Mode 0 moves the layer to layerIndex, which must be below the list size;
	            		// for example moving index 0 in a 3-layer list to index 2 puts it on top.
	            		if (m.mode == 0
	            				&& m.layer != null && layers.contains(m.layer)
	            				&& layers.size() > m.layerIndex) {
	            			layers.remove(m.layer);
	            			layers.add(m.layerIndex, m.layer);
	            			updateLayerIndices();
	            		} else if (m.mode == 1
	            				&& m.layer != null && m.otherLayer != null && layers.contains(m.layer) && layers.contains(m.otherLayer)) {
	            			int index = layers.indexOf(m.layer);
	            			int otherIndex = layers.indexOf(m.otherLayer);
	            			Collections.swap(layers, index, otherIndex);
	            			updateLayerIndices();
	            		} else {
	            			LSOLog.e("DrawPadAllRunnable2 change Layer Position error.");
	            		}
	            	}
	            }
	            // The request is cleared even when it was invalid, so changeLayerPosition can
	            // queue a new one.
	            pendingPositionChange = null;
	        }
	        if (layerToBack != null) {
	        	Layer lb=layerToBack;
	        	synchronized (layers) {
		            if (layers.contains(lb)) {
		                layers.remove(lb);
		                layers.add(0,lb);
		                updateLayerIndices();
		            }
				}
	            layerToBack = null;
	        }
	        
	        if (layerToFront != null) {
	        	Layer lb=layerToFront;
	        	synchronized (layers) {
		            if (layers.contains(lb)) {
		                 layers.remove(lb);
		                 layers.add(lb);
		                 updateLayerIndices();
		            }
				}
	            layerToFront = null;
	        }
	    }
    }
    
    /**
     * Releases queued adds, queued removals and live layers, each list back to front; it runs only
     * on the draw thread after the loops, without locks.
     */
    private void releaseLayers() {
    	
    	if ( pendingAdds.size() > 0) {
           for (int i = pendingAdds.size()-1; i >=0; i--) {
        	   pendingAdds.get(i).release();   
        	   pendingAdds.remove(i);
           }
           pendingAdds.clear();
       }
    	
    	if ( pendingRemovals.size() > 0) {
            
            for (int i = pendingRemovals.size()-1; i >=0; i--) {
                pendingRemovals.get(i).release();   
                pendingRemovals.remove(i);
               
            }
            pendingRemovals.clear();
        }
    	if ( layers.size() > 0) {
            for (int i = layers.size()-1; i >=0; i--) {
            	layers.get(i).release();   
            	layers.remove(i);
            }
            layers.clear();
        }
    }
    private void updateLayers() {
        // Lets each layer apply filter changes queued since the last pass before changes and
        // drawing.
        for (Layer layer : layers) layer.applyPendingFilters();
    }
    /**
     * Advances MV and MV cache layers by one frame; a layer matching both types is advanced both
     * ways.
     */
    private void updateMVLayers() {
    	Layer l=null;
    	int len=layers.size();
        for (int i = 0; i<len;i++) {
        	l=layers.get(i);
        	if(l instanceof MVLayer){
        		MVLayer m=(MVLayer)l;
        		m.updateMVFrame();
        	}
        	if(l instanceof  MVCacheLayer){
        		MVCacheLayer m=(MVCacheLayer)l;
        		m.updateCacheFrame();
        	}
        }
    }
    /**
     * Ends the pre-start loop in run() so encoding begins; returns whether the encoder was
     * prepared, and has no effect if the pad is not running.
     */
    public boolean start(){
    	if(running.get()){
    		
    		keepRunning=false;
    	}
    	return this.encoderReady;
    }
    @Override
    public void release(){
		cancel();
	}
	/**
	 * Waits for run() to finish when the pad is running, marking the output as failed so it is
	 * deleted and no completion is posted.
	 */
	public void cancel(){
		if(errored.get()){
			return;
		}
		if(running.get()){	
			failed=true;
			// The flag is cleared before running is cleared, so the wait below only ends on the
			// notify sent at the end of run().
			signaled=false;
			running.set(false);
			waitForSignal();
		}
		
		this.running.set(false);
		
	}
    /**
     * Muxes the video and audio files into dstPath, copying both streams without re-encoding;
     * succeeds only on exit code 0 with the output file present.
     */
    protected static boolean mergeAudioVideo(String videoPath,String audioPath,String dstPath){
    	List<String> command = new ArrayList<String>();
		command.add("-i"); 	 command.add(videoPath);
		command.add("-i"); 	 command.add(audioPath);
		command.add("-vcodec"); command.add("copy");
		command.add("-acodec"); command.add("copy");
		command.add("-y"); 		command.add(dstPath);
		String[] commandArray = new String[command.size()];
		for (int i = 0; i < command.size(); i++) {
			commandArray[i] = (String) command.get(i);
		}
		int ret = new BoxVideoEditor().executeVideoEditor(commandArray);
		if(ret==0){
			if(FileUtils2.fileExist(dstPath))
				return true;
		}
		return false;
    }
    
    /***************************************开始增加addxxx层次的方法***********************************************************/
    
	public boolean addSubLayer(SubLayer l){
		if(l!=null){
			// On the draw thread the sublayer is added at once; otherwise it is queued for
			// processPendingChanges, and onAdded is not called.
			if(isCurrentThread()){
				l.setLayoutByUser(true);
				addLayerInternal(l);
				
			}else{
				synchronized (pendingAdds) {
					pendingAdds.add(l);
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * 增加一个纯色层
	 * @return
	 */
	public CanvasLayer addCanvasLayer(){
		// Canvas layers cover the whole pad and are always drawn beneath other layers, whatever
		// their index.
		CanvasLayer layer=new CanvasLayer(width,height, null,DrawPadUpdateMode.AUTO_FLUSH);
		// Same pattern as the other add methods: on the draw thread initialize and add now, else
		// queue and call onAdded; the initialization then happens on the draw thread.
		if(isCurrentThread()){
			layer.initLayer();
			addLayerInternal(layer);
			
		}else{
			synchronized (pendingAdds) {
				pendingAdds.add(layer);
			}
			layer.onAdded();
		}
		return layer;
	}
	/**
	 * 增加一个视频层.
	 * @param option 待播放的视频选项 ,具体参见类LSOVideoOption的说明
	 * @param startTimeUs  视频层在面板上开始显示的时间, 单位微秒
	 * @param endTimeUs 视频层在面板上结束显示的时间, 单位微秒
	 * @param paused  视频是否停住不动.
	 * @param keepFrame 视频结束时是否停留在最后一帧.
	 * @return 返回一个VideoFrameLayer层; 面板未运行时返回null
	 */
	public VideoFrameLayer  addVideoLayer(LSOVideoOption option,long startTimeUs,long endTimeUs,boolean paused,boolean keepFrame){
		// Requires setup() to have succeeded, because the encoder's EGL context is attached to the
		// layer below.
		if(running.get()==false){
			LSOLog.e("addVideoLayer error.  running is  false ");
			return null;
		}
		
		VideoFrameLayer layer=new VideoFrameLayer(context,option.getWidth(),option.getHeight(),width,height,
                null, DrawPadUpdateMode.AUTO_FLUSH);
		layer.startTimeUs=startTimeUs;
		layer.endTimeUs=endTimeUs;
		layer.setPaused(paused);
		layer.setKeepFrame(keepFrame);
		layer.applyOption(option);//把选项更新到Layer中.
			
		if(isCurrentThread()){
			layer.initLayer();
			addLayerInternal(layer);
			
		}else{
			synchronized (pendingAdds) {
				pendingAdds.add(layer);
			}
			layer.onAdded();
		}
		// eglSession is read without a null check; it is null again once run() has ended.
		layer.mEGLContext = eglSession.getEglContext();
		float fps = option.mediaInfo.vFrameRate;
		// Only rates between 20 and 31 count toward the automatic frame rate; 29.97 counts as 29,
		// while a 60 fps source is ignored.
		if(fps<=30+1 && fps>=20){
			int rate=(int)fps;
			if(fps+0.5f>45){
				rate=rate/2;  //就取一半
			}
			frameRateSum=frameRateSum+rate;
			frameRateCount=frameRateCount+1;
		}
		
		if(option.mediaInfo.hasAudio() && option.audioVolume>0){
			// Audio length is the shorter of the display span and the cut span: displaying 0 to 10
			// s with a cut of 2 to 5 s gives 3 s, read from 2 s to 5 s of the file.
			long durationMs=EncodeUtil.minLong(endTimeUs-startTimeUs, option.cutEndTimeUs-option.cutStartTimeUs);
	        AudioLayer al=audioMixer.addAudioLayer(option.getAudioPath(), startTimeUs, option.cutStartTimeUs, option.cutStartTimeUs+durationMs);
	        if(al!=null){
	        	al.setLooping(option.audioLooping);
	        	al.setVolume(option.audioVolume);
	        }
		}
        //宽或高与面板相差小于10时, 分别缩放为面板的宽或高
		int diffw=EncodeUtil.absInt(layer.getPadWidth()-layer.getLayerWidth());
		int diffh=EncodeUtil.absInt(layer.getPadHeight()-layer.getLayerHeight());
		int  destW=layer.getLayerWidth();
		int  destH=layer.getLayerHeight();
		if(diffw<10){
			destW=layer.getPadWidth();
		}
		if(diffh<10){
			destH=layer.getPadHeight();
		}
		layer.setScaledValue(destW, destH);
		layer.addDisplayTimeRange(startTimeUs,endTimeUs);
		return layer;
	}
	/**
	 * 增加一个MV层(由彩色和黑白mask两部分组成).
	 * @param mvAsserts 提前生成的LSOMVAsset对象
	 * @param playStartTimeUs 开始显示的时间
	 * @param playDurationUs 结束显示的时间
	 * @param silent 是否不要声音.true时不要,false时要
	 * @return 返回一个MVCacheLayer层; mvAsserts为null时返回null
	 */
	public MVCacheLayer addMVLayer(LSOMVAsset mvAsserts,long playStartTimeUs,long playDurationUs,boolean silent){
		if(mvAsserts!=null){
			// The MV layer draws a color video with a mask video, both sized to the pad.
			MVCacheLayer layer=new MVCacheLayer(mvAsserts.colorPath, mvAsserts.maskPath,width,height,DrawPadUpdateMode.AUTO_FLUSH);

			if(isCurrentThread()){
				layer.initLayer();
				addLayerInternal(layer);
				
			}else{
				synchronized (pendingAdds) {
					pendingAdds.add(layer);
				}
				layer.onAdded();
			}
			
			
			if(layer.mediaInfo.hasAudio() &&  silent==false){
				// playDurationUs is used as an end time: start 1 s with value 5 s displays from 1
				// to 5 s and loops the first 4 s of audio.
				AudioLayer al=audioMixer.addAudioLayer(layer.mediaInfo.filePath,playStartTimeUs,0,playDurationUs-playStartTimeUs);
				if(al!=null){
					al.setLooping(true);
				}
			}
			layer.addDisplayTimeRange(playStartTimeUs,playDurationUs);
			return layer;
		}
		return null;
	}
	/**
	 * 
	 * @param lookPath 色彩MV文件的名称
	 * @param maskPath  色彩MV的MASK名称
	 * @param playStartTimeUs  开始显示的时间
	 * @param playDurationUs 结束显示的时间
	 * @param silent 是否不要声音.true时不要,false时要
	 * @return
	 */
	public MVCacheLayer addMVLayer(String lookPath,String maskPath,long playStartTimeUs,long playDurationUs,boolean silent){
		// Same as the asset overload, taking both file paths directly; either being null gives
		// null.
		if(lookPath!=null && maskPath!=null){
			MVCacheLayer layer=new MVCacheLayer(lookPath, maskPath,width,height,DrawPadUpdateMode.AUTO_FLUSH);

			if(isCurrentThread()){
				layer.initLayer();
				addLayerInternal(layer);
				
			}else{
				synchronized (pendingAdds) {
					pendingAdds.add(layer);
				}
				layer.onAdded();
			}
			if(layer.mediaInfo.hasAudio() &&  silent==false){
				AudioLayer al=audioMixer.addAudioLayer(layer.mediaInfo.filePath,playStartTimeUs,0,playDurationUs-playStartTimeUs);
				if(al!=null){
					al.setLooping(true);
				}
			}
			layer.addDisplayTimeRange(playStartTimeUs,playDurationUs);
			return layer;
		}
		return null;
	}
	/**
	 * 增加一个AE合成层.
	 * @param lso
	 * @return
	 */
	public LSOAECompositionLayer addAECompositionLayer(LSOAeCompositionAsset lso,long startTimeUs,long endTimeUs){
		// The AE composition layer is sized to the pad and visible only between startTimeUs and
		// endTimeUs.
		LSOAECompositionLayer layer=new LSOAECompositionLayer(lso,width,height);
		if(isCurrentThread()){
			layer.initLayer();
			addLayerInternal(layer);
			
		}else{
			synchronized (pendingAdds) {
				pendingAdds.add(layer);
			}
			layer.onAdded();
		}
		layer.setTimeRange(startTimeUs,endTimeUs);
		return layer;
	}
	public LSOPhotoAlbumLayer addPhotoAlbumLayer(LSOPhotoAlbumAsset lso){
		if(lso!=null){
			LSOPhotoAlbumLayer layer=new LSOPhotoAlbumLayer(lso,width,height);
			if(isCurrentThread()){
				layer.initLayer();
				addLayerInternal(layer);
				
			}else{
				synchronized (pendingAdds) {
					pendingAdds.add(layer);
				}
				layer.onAdded();
			}
			// The album layer is given a time range from zero to Long.MAX_VALUE, so it stays
			// visible for the whole encode.
			layer.setTimeRange(0,Long.MAX_VALUE);
			return layer;
		}
		return null;
	}
	public AEJsonLayer addAeJsonLayer(LSOAeDrawable aeDrawable,long startTimeUs,long endTimeUs){
		// Returns null unless the drawable has a loaded composition; the layer takes the
		// composition's size, not the pad's.
		if(aeDrawable!=null && aeDrawable.getComposition().getComposition()!=null){
			AEJsonLayer layer=new AEJsonLayer(aeDrawable.getComposition(),aeDrawable.getComposition().getWidth(),aeDrawable.getComposition().getHeight());
			if(isCurrentThread()){
				layer.initLayer();
				addLayerInternal(layer);
				
			}else{
				synchronized (pendingAdds) {
					pendingAdds.add(layer);
				}
				layer.onAdded();
			}
			layer.setPlayRange(startTimeUs, endTimeUs);
			return layer;
		}
		return null;
	}
	/**
	 * 增加一个声音层.
	 * @param path 声音文件路径
	 * @param startTimeUs 在面板上开始的时间
	 * @param cutStartTimeUs 声音文件中开始的时间
	 * @param cutEndTimeUs 声音文件中结束的时间
	 * @return 返回AudioLayer; 没有声音管理时返回null
	 */
	public AudioLayer addAudioLayer(String path,long startTimeUs,long cutStartTimeUs,long cutEndTimeUs){
		// Reads the field once; it becomes null only after a failed or cancelled run, in which
		// case null is returned.
		AudioLayerManager mixer=audioMixer;
		if(mixer!=null){
			return mixer.addAudioLayer(path, startTimeUs, cutStartTimeUs, cutEndTimeUs);
		}
		return null;
	}
	/**
	 * 增加一个序列帧层, 一直显示.
	 * @param bmpFiles 按播放顺序排列的序列帧图片列表
	 * @param interval 播放间隔
	 * @param loop  是否需要循环播放;
	 * @return
	 */
	public BitmapListLayer addBitmapListLayer(List<String> bmpFiles,long interval,boolean loop){
		// Only the first file is checked for existence; the layer is displayed for the whole
		// encode.
		if(bmpFiles!=null && bmpFiles.size()>0 && FileUtils2.fileExist(bmpFiles.get(0))){
			BitmapListLayer layer=new BitmapListLayer(bmpFiles, interval,loop,null,width,height);
			if(isCurrentThread()){
				layer.initLayer();
				addLayerInternal(layer);
				
			}else{
				synchronized (pendingAdds) {
					pendingAdds.add(layer);
				}
				layer.onAdded();
			}
			layer.addDisplayTimeRange(0, Long.MAX_VALUE);
			return layer;
		}else{
			LSOLog.e("addBitmapLayer error list is null");
		}
		return null;
	}
	/**
	 * 增加一个序列帧层.
	 * @param bmpFiles 按播放顺序排列的序列帧图片列表
	 * @param interval 播放间隔
	 * @param loop  是否需要循环播放;
	 * @param startTimeUs  
	 * @param endTimeUs
	 * @return
	 */
	public BitmapListLayer addBitmapListLayer(List<String> bmpFiles,long interval,boolean loop,long startTimeUs,long endTimeUs){
		// Unlike the overload above, no file existence is checked and the display range comes from
		// the arguments.
		if(bmpFiles!=null && bmpFiles.size()>0 ){
			BitmapListLayer layer=new BitmapListLayer(bmpFiles, interval,loop,width,height);
			if(isCurrentThread()){
				layer.initLayer();
				addLayerInternal(layer);
				
			}else{
				synchronized (pendingAdds) {
					pendingAdds.add(layer);
				}
				layer.onAdded();
			}
			layer.addDisplayTimeRange(startTimeUs,endTimeUs);
			return layer;
		}else{
			LSOLog.w("addBitmapLayer error list is null");
		}
		return null;
	}
	public BitmapListLayer addBitmapListLayer(List<String> bitmapPaths,List<String> maskPaths,long timePerBitmap,boolean loop){
		
		// Both lists must be non-empty and the first image must exist; the layer is displayed for
		// the whole encode.
		if(bitmapPaths!=null && bitmapPaths.size()>0 && 
				maskPaths!=null &&  maskPaths.size()>0 &&
				FileUtils2.fileExist(bitmapPaths.get(0))){
			BitmapListLayer layer=new BitmapListLayer(bitmapPaths,maskPaths, timePerBitmap,loop,width,height);
			if(isCurrentThread()){
				layer.initLayer();
				addLayerInternal(layer);
			}else {
				synchronized (pendingAdds) {
					pendingAdds.add(layer);
				}
				layer.onAdded();
			}
			layer.addDisplayTimeRange(0, Long.MAX_VALUE);
			return layer;
		}else{
			LSOLog.e("addBitmapLayer error bitmapPaths is null");
		}
		return null;
	}
	/**
	 * 给入指定时间的图片, 生成序列帧层.
	 * @param bitmapTimes
	 * @return
	 */
	public BitmapListLayer addBitmapListLayer(Map<Bitmap,Long> bitmapTimes){
		// Each bitmap is paired with a timestamp in the map; the layer is displayed for the whole
		// encode.
		if(bitmapTimes!=null && bitmapTimes.size()>0 ){
			BitmapListLayer layer=new BitmapListLayer(bitmapTimes,  width, height);
			if(isCurrentThread() ){
				layer.initLayer();
				addLayerInternal(layer);
			}else {
				synchronized (pendingAdds) {
					pendingAdds.add(layer);
				}
				layer.onAdded();
			}
			layer.addDisplayTimeRange(0, Long.MAX_VALUE);
			return layer;
		}else{
			LSOLog.e("addBitmapLayer error bitmapTimes is null");
		}
		return null;
	}
	/**
	 * Gif图层
	 * 
     * @param path 路径 
     * @param playStartTimeUs 开始显示的时间
     * @param playEndTimeUs 结束显示的时间
     * @return 返回GifLayer对象
     */
	public GifLayer addGifLayer(String path,long playStartTimeUs,long playEndTimeUs){
		GifLayer layer=new GifLayer(path,width,height);
		if(isCurrentThread()  ){
			layer.initLayer();
			addLayerInternal(layer);
		}else {
			synchronized (pendingAdds) {
				pendingAdds.add(layer);
			}
			layer.onAdded();
		}
		layer.addDisplayTimeRange(playStartTimeUs, playEndTimeUs);
		return layer;
	} 
	/**
	 * Same as addGifLayer, except that the display range goes through setDisplayTimeRange rather
	 * than addDisplayTimeRange.
	 */
	public GifLayer addGifLayer2(String path,long playStartTimeUs,long playEndTimeUs){
		GifLayer layer=new GifLayer(path,width,height);
		if(isCurrentThread()  ){
			layer.initLayer();
			addLayerInternal(layer);
		}else {
			synchronized (pendingAdds) {
				pendingAdds.add(layer);
			}
			layer.onAdded();
		}
		layer.setDisplayTimeRange(playStartTimeUs, playEndTimeUs);
		return layer;
	}
	public GifLayer addGifLayer(int resId,long playStartTimeUs,long playEndTimeUs){
		GifLayer layer=new GifLayer(context,resId,width,height);
		if(isCurrentThread()  ){
			layer.initLayer();
			addLayerInternal(layer);
		}else {
			synchronized (pendingAdds) {
				pendingAdds.add(layer);
			}
			layer.onAdded();
		}
		layer.addDisplayTimeRange(playStartTimeUs, playEndTimeUs);
		return layer;
	}
	public GifLayer addGifLayer(LSOGifAsset gif,long playStartTimeUs,long playEndTimeUs){
		// The asset's file path goes to the same constructor as the path overload; a null asset
		// throws.
		GifLayer layer=new GifLayer(gif.filePath,width,height);
		if(isCurrentThread()  ){
			layer.initLayer();
			addLayerInternal(layer);
		}else {
			synchronized (pendingAdds) {
				pendingAdds.add(layer);
			}
			layer.onAdded();
		}
		layer.addDisplayTimeRange(playStartTimeUs, playEndTimeUs);
		return layer;
	}
	/**
	 * 增加图片图层
	 * @param b  指定图片资源
	 * @param playStartTimeUs  显示的开始时间
	 * @param endTimeUs  显示的结束时间
	 * @return
	 */
	public BitmapLayer addBitmapLayer(LSOBitmapAsset b,long playStartTimeUs,long endTimeUs){
		if(b!=null){
			// Returns null for a null asset; otherwise the bitmap layer is sized against the pad.
			BitmapLayer layer=new BitmapLayer(b,width,height,
                    null,DrawPadUpdateMode.AUTO_FLUSH);
			if(isCurrentThread() ){
				layer.initLayer();
				addLayerInternal(layer);
			}else {
				synchronized (pendingAdds) {
					pendingAdds.add(layer);
				}
				layer.onAdded();
			}
			layer.addDisplayTimeRange(playStartTimeUs,endTimeUs);
			return layer;
		}else {
			LSOLog.w("addBitmapLayer error asset is null");
		}
		return null;
	}
	
	public BitmapLayer addBitmapLayer(Bitmap b,long playStartTimeUs,long playEndTimeUs){
		if(b!=null){
			BitmapLayer layer=new BitmapLayer(b,width,height,
                    null,DrawPadUpdateMode.AUTO_FLUSH);
			if(isCurrentThread()){
				layer.initLayer();
				addLayerInternal(layer);
			}else {
				synchronized (pendingAdds) {
					pendingAdds.add(layer);
				}
				layer.onAdded();
			}
			layer.addDisplayTimeRange(playStartTimeUs,playEndTimeUs);
			return layer;
		}else{
			LSOLog.w("addBitmapLayer error byteBuffer is null");
		}
		return null;
	}
	
	public DataLayer addDataLayer(int w,int h,long playStartTimeUs,long playEndTimeUs){
		// The layer is created at the given w and h and placed on the pad for the given time
		// range.
		DataLayer layer=new DataLayer(w,h,width,height,
                null, DrawPadUpdateMode.AUTO_FLUSH);
		if(isCurrentThread()){
			layer.initLayer();
			addLayerInternal(layer);
			
		}else{
			synchronized (pendingAdds) {
				pendingAdds.add(layer);
			}
			layer.onAdded();
		}
		layer.addDisplayTimeRange(playStartTimeUs,playEndTimeUs);
		return layer;
	}
	
	
	/**************************************************************/
    /**
     * 把指定的图层移除掉
     * @param l the layer to remove
     */
    public void removeLayer( Layer l){
    	if(l!=null){
    		// The layer is stopped at once; its release and removal from the list wait for the
    		// draw thread's next pass.
    		l.onStop();//停止工作.
    		{
    			synchronized (pendingRemovals) {
    				pendingRemovals.add(l);
    			}
    		} 
    	} 
    }
    /**
     * 把所有的图层移除
     */
    public void removeAllLayer(){	
    	synchronized (pendingRemovals) {
        	// The clear itself happens on the draw thread before the next frame.
        	clearRequested=true;
		}
    }
    
    /**
     * 改变某个图层的位置 
     * 
     * @param l  指定的图层
     * @param position  移动的位置
     */
    public void changeLayerPosition(Layer l,int position){
    	synchronized (changeLock) { 
    		if(pendingPositionChange==null){
    			// A request made while another is still pending is silently dropped.
    			pendingPositionChange=new LayerMove(l,position);
    		}
		}
    }
    public void swapTwoLayerPosition(Layer layer, Layer otherLayer){
    	synchronized (changeLock) { //利用锁, 同一时间,只能改变1个图层;
    		if(pendingPositionChange==null)
    			pendingPositionChange=new LayerMove(layer,otherLayer);
		}
    }
    public void bringToBack(Layer l){
    	synchronized (changeLock) { //利用锁, 同一时间,只能改变1个图层;
    			// Overwrites any earlier unapplied request, so only the last layer named before
    			// the next pass is moved.
    			layerToBack=l;	
		}
    	
    }
    public void bringToFront(Layer l){
    	synchronized (changeLock) { //利用锁, 同一时间,只能改变1个图层;
    			layerToFront=l;
		}
    }
    /**
     * 返回面板上所有图层的总数; 
     * @return 
     */
    public int getLayerSize(){
    	if(layers!=null){
    		// Unsynchronized read of the list size; it may differ from the count at the next
    		// frame, and queued adds are not counted.
    		return layers.size();
    	}
    	return 0;
    }
    /**
     * 判断面板是否正在运行中;
     * @return 
     */
    public boolean isRunning(){ 
    	return running.get();
    }
    /**
     * 设置编码的码率, 在提交编码之前设置, 否则无效; 
     * 
     * @param newBitrate 自定义编码码率
     */
    public void setEncodeBitrate(int newBitrate){
    	// Ignored once running; the bitrate is read when run() prepares the encoder, so it must be
    	// set before setup().
    	if(this.running.get()==false){
    		this.encodeBitrate = newBitrate;
    	}
    }
    /**
     * 设置编码的帧率, 在提交编码之前设置, 否则无效.
     * 
     * @param frame  自定义帧率, 不支持大于60帧,小于15帧; 
     */
    public void setFrameRate(int frame){
    	// Values outside 15 to 60 are ignored without a message; the encoder is prepared with the
    	// rate in effect when run() starts.
    	if(frame>60 || frame<15){
    		
    	}else{
    		this.frameRate=frame;
    	}
    }
	public  void setNotCheckDrawPadSize(){
		// Must be called before setup() for the pad to keep its unaligned size.
		checkSize=false;
	}
	/**
	 * 启动面板线程; 
	 */
	public void setup(){
		// Does nothing if already running; otherwise starts the draw thread and blocks until run()
		// has signalled success or failure.
		if(this.running.get()==false){
			keepRunning=true;
			signaled=false;
			new Thread(this).start();
			this.waitForSignal();
		}
	}
	
}
