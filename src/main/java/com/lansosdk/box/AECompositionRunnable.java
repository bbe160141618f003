/*
 * Builds a composition from AE, video, MV, bitmap and audio layers held by an AERenderRunnable2
 * engine, and either plays it on a Surface with the picture kept in step with an audio player or
 * encodes it to a file and merges a sound track into it. Callers add layers and audio first, then
 * startPreview or startExport start a thread running run() and block in waitSignal until that
 * thread calls notifySignal. run() settles the sound file (mixer output or a cached path), starts
 * the engine, runs the preview loop inline if one was asked for, then waits for export mode and
 * encodes through the YUV encoder or, if that fails, through OpenGL. It then merges audio, posts
 * completion and deletes temporary files. Many flags are written by caller threads and read by the
 * render thread, and the lock, the ready flag and the cancel thread are static, so every instance
 * shares them.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import com.lansosdk.LanSongAe.LSOAeDrawable;
import com.lansosdk.LanSongAe.util.YuvUtil;
import com.lansosdk.LanSongFilter.LanSongFilter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ae合成器
 * <p>
 * 这个是AE合成器支持预览和输出视频的;
 */
public class AECompositionRunnable extends ListenerFeedback implements Runnable
{
    /**
     * 用于等待渲染线程就绪的锁;
     */
    private static Object lock = new Object();
    /**
     * Flag that waitSignal loops on; notifySignal sets it and callers clear it, and volatile lets
     * readers outside the lock see changes.
     */
    private static volatile boolean signaled;

    private Context context;
    /**
     * Returned by startPreview and startExport; set true once the preview surface is created or
     * once run() reaches the export-only branch.
     */
    private boolean rendering = false;
    /**
     * Selects the preview loop in run() and keeps renderPreviewLoop iterating; startExport and
     * cancel clear it, which ends a running preview.
     */
    private boolean loopActive = false;
    /**
     * Set by startExport; after a preview, run() polls this flag to decide whether to go on to
     * encoding, and the encode loops stop when it is cleared.
     */
    private boolean exportMode = false;

    /**
     * Set by cancel(); nothing shown clears it, so once set, later loops on this instance stop at
     * their first check.
     */
    AtomicBoolean cancelled = new AtomicBoolean(false);
    
    /**
     * 预览时的音频播放器
     */
    private AudioPlayer2 audioPlayer;

    /**
     * Output size of the preview pad, read only when renderPreviewLoop builds its RenderLayer;
     * export renders at the video size instead.
     */
    private int padWidth;
    private int padHeight;

    /**
     * Video size, rate and frame interval are overwritten from the engine at the start of run();
     * frameIntervalUs turns times into frame indexes, e.g. 40000 µs per frame makes a 1000000 µs
     * seek index 25.
     */
    int videoWidth = 0;
    int videoHeight = 0;
    int frameRate = 25;
    long frameIntervalUs = 60000L; // 单位是微秒

    /**
     * Runs a CompositionTask started once per preview; run() joins it with a 2 s limit before
     * exporting.
     */
    Thread prepareThread = null;

    boolean exportFinished = false;
    /**
     * When set and fallbackPath names an existing file, run() reports that file instead of merging
     * audio into exportPath.
     */
    AtomicBoolean useFallbackAudio = new AtomicBoolean(false);
    /**
     * AE 图层相关;
     */
    AERenderRunnable2 aeRenderEngine;
    /**
     * Exists only while renderPreviewLoop runs; the filter switch methods use it directly or queue
     * the filter when it is null.
     */
    private RenderLayer drawPad = null;

    AeLayerSession aeSession;

    /* 播放相关变量 */
    private EglCore eglCore;
    private EglWindowSurface eglSurface;
    private Surface surface = null;
    /**
     * Default true, so a missing preview frame leads to a 20 ms sleep instead of pausing audio and
     * waiting on the engine.
     */
    private boolean disablePreviewBuffering = true;
    private AtomicBoolean buffering = new AtomicBoolean(false);
    /**
     * Holds engine.getLastPts() for the frame in frameBuffer; renderFrame passes it times 1000 as
     * the presentation time, and the sync check compares it with the audio position in
     * microseconds.
     */
    private long currentPtsMs = 0;
    /**
     * 是否还未渲染过第一帧;
     */
    private boolean firstFrame = true;
    /**
     * Preview looping; in looping mode the loop restarts reading at the end instead of leaving,
     * and player completion is not checked.
     */
    private boolean looping = false;
    /**
     * While set, the preview loop draws nothing and pauses the audio player on each pass.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * True while the render thread is in its preview or export work; cancel clears it so the
     * post-preview wait loop in run() ends.
     */
    private boolean running = false;

    /**音频相关; 
     * 在合成模式下, 需要先等合成完成后才执行.
     * */
    private AudioPadSession audioMixer;
    /**
     * Seek time last drawn in seek mode; -1 means none, so the next seekUs is always drawn.
     */
    private long lastSeekUs = -1;
	/**
	 * 需要截取的音频时长
	 */
	private long cutDurationUs =0;//默认为0,表示没有截取
    
    /**seek模式相关*/
    private AtomicBoolean seekPending = new AtomicBoolean(false);
    /**
     * While set, the preview loop only draws single frames at seekUs; seekTargetUs is the position
     * queued when seek mode ends, and -1 marks no pending target.
     */
    private AtomicBoolean seekMode = new AtomicBoolean(false);
    private long seekUs=0; //seek的时间.
    private long seekTargetUs;
    
    /**
     * AE合成的总时长,单位微秒; 
     */
    long aeDurationUs = 0;
    
    /**
     * OpenGL encoder, live only during exportWithOpenGl.
     */
    private EglEncoderSession glExporter;

    /**
     * Cached sound file for the composition, filled by video and MV layers, addAeModuleAudio or
     * the first addAudioLayer; run() uses it directly when no mixer layer was added.
     */
    private String audioPath = null;
    /**
     * Records whether the most recent mixer add returned a layer; run() then lets the mixer
     * process instead of using audioPath.
     */
    private boolean hasAudioLayer = false;
    /**
     * 添加的AE图层个数
     */
    private int layerCount = 0;

    
    /**
     * When set, the first rendered preview frame sets paused, so the preview holds on that frame.
     */
    private boolean pauseOnFirstFrame = false;


    /**
     * 用户设定的码率
     */
    private int exportBitrate = 0;
    /**
     * Sound file used for preview playback and as the source merged into the export.
     */
    String mediaPath;
    /**
     * One YUV 4:2:0 frame of videoWidth*videoHeight*3/2 bytes, allocated in run(); e.g. 720x1280
     * gives 1382400 bytes.
     */
    byte[] frameBuffer;
    byte[] spareBuffer;
    
    long lastPtsUs = 0;

    
    /**
     *添加bitmap图层
     * 
     * @param bitmap       图层的图片
     */
    public BitmapLayer addBitmapLayer(Bitmap bitmap){
    	
    	// Returns null once run() has failed, because its error path sets the engine to null.
    	if(aeRenderEngine!=null){
    		return aeRenderEngine.addBitmapLayer(bitmap);
    	}else{
    		return null;
    	}
    }
    
    
    /**
     * 添加数字序列图层.
     * @param bitmapPaths 位图序列的文件路径集合
     * @param eachFrameSleepTime 每帧间隔多久显示
     * @param loopAble 是否循环
     * @return
     */
    public BitmapLayer addBitmapLayer(ArrayList bitmapPaths,long eachFrameSleepTime,boolean loopAble){
    	// Delegates to the engine's sequence layer; null when the engine is gone.
    	if(aeRenderEngine!=null){
    		return aeRenderEngine.addBitmapSequenceLayer(bitmapPaths,eachFrameSleepTime,loopAble);
    	}else{
    		return null;
    	}
    }
    
    
    
    /**
     * 添加水印层;
     * 
     * @param bmp
     * @param layerPosition
     * @return
     */
    public BitmapLayer  addLogoLayer(Bitmap bmp,LSOLayerPosition layerPosition){
    	// Delegates to the engine's overlay layer at the given position; null when the engine is
    	// gone.
    	if(aeRenderEngine!=null){
    		return aeRenderEngine.addOverlayLayer(bmp,layerPosition);
    	}else{
    		return null;
    	}
    }
    
    
    /**
     * The mixer is created here, so the branches in addAudioLayer that need a null mixer apply
     * only after run() has released it.
     */
    public AECompositionRunnable(Context context) {
        this.context = context;
        audioPlayer=new AudioPlayer2(context);
        audioMixer=new AudioPadSession();
        aeRenderEngine =new AERenderRunnable2();
    }

    /**
     * 把音频合并到导出的视频中, 失败返回null
     */
    final String mergeAudio(String videoPath, String audioFilePath) {
        // Builds an ffmpeg-style command that takes audio from the first input and video from the
        // second, copies both streams and rewrites AAC with the ADTS-to-ASC filter into a new temp
        // file. A null path returns null, and a nonzero editor result deletes the output and
        // returns null.
        if (videoPath != null && audioFilePath != null) {
            String outputPath = FileUtils2.newTempFilePath();
            List<String> cmdList = new ArrayList<String>();
            cmdList.add("-i");
            cmdList.add(audioFilePath);
            cmdList.add("-i");
            cmdList.add(videoPath);
            cmdList.add("-map");
            cmdList.add("0:a");
            cmdList.add("-map");
            cmdList.add("1:v");
            // With a cut length the output is limited in seconds, e.g. cutDurationUs 5500000
            // becomes "-t 5.5".
            long cutUs = cutDurationUs;
            if (cutUs > 0) {
                cmdList.add("-t");
                cmdList.add(String.valueOf(cutUs / 1000000.0f));
            }
            cmdList.add("-acodec");
            cmdList.add("copy");
            cmdList.add("-vcodec");
            cmdList.add("copy");
            cmdList.add("-absf");
            cmdList.add("aac_adtstoasc");
            cmdList.add("-y");
            cmdList.add(outputPath);
            String[] command = new String[cmdList.size()];
            for (int i = 0; i < cmdList.size(); i++) {
                command[i] = (String) cmdList.get(i);
            }
            // Any nonzero return from the editor counts as failure.
            if (new BoxVideoEditor().executeVideoEditor(command) != 0) {
                LSOLog.e("AeCompositionRunnable merge audio Error.");
                FileUtils2.deleteFile(outputPath);
                return null;
            }
            return outputPath;
        }
        return null;
    }
    
    /**
     * Adds a trimmed layer once prepareAudioLayer has set up the mixer's base layer.
     */
    public AudioLayer addAudioLayer(String audioFilePath,long startUs,long cutEndUs, long renderDurationUs){
         
    	if(prepareAudioLayer()){
        	AudioLayerImpl layer=audioMixer.addTrimmedLayer(audioFilePath,startUs,cutEndUs,renderDurationUs);
        	// Each add overwrites the flag, so a later add that returns null clears it again.
        	hasAudioLayer = layer != null;
        	return layer;
    	}else{
    		return null;
    	}
    }
    
    
	/**
	 * Returns false with no mixer. When releaseResources() returns true it returns true and adds
	 * nothing; otherwise it adds a base layer first. With a cut length that is a layer of the cut
	 * length in seconds (3000000 µs gives 3.0) with any cached audio appended; without one it uses
	 * the cached file, or else a layer of the AE duration. With none of these it logs and fails.
	 */
	private boolean prepareAudioLayer() {
		
		if(audioMixer==null || audioMixer.releaseResources() ){
			return audioMixer!=null;
		}else{
            if(cutDurationUs>0){
            	 audioMixer.addLayerWithDuration(cutDurationUs/1000000.0f);
            	 
            	 if(audioPath!=null){
            		 audioMixer.appendAudioLayer(audioPath);
            	 }
            	 return true;
            }else{
            	
            	if(audioPath!=null){
            		audioMixer.addLayerFromPath(audioPath);
            		return true;
            	}else{
            		if(aeDurationUs>0){
            			 audioMixer.addLayerWithDuration(aeDurationUs/1000000.0f);
            			 return true;
            		}else{
            			LSOLog.e("addAudio Error please add AE export files first!!");
               		  return false;
            		}
            		
                }
            }
		}
	}


    /**
     * 添加AudioAsset列表中的片段音频;
     * 
     * @param audioAsset
     * @return
     */
    public AudioLayer addAudioLayer(LSOAudioAsset audioAsset){
    	
    	// An asset within 1 s of the AE duration, with no mixer and no cached path, becomes the
    	// cached composition sound and no layer is returned; e.g. 10.4 s against 10.0 s differs by
    	// 400000 µs and is cached.
    	if(audioAsset!=null){
    		
    		long assetDurationUs=audioAsset.getDurationUs();
    		long durationDiff=EncodeUtil.absLong(assetDurationUs - aeDurationUs);
    		
    		if( durationDiff< 1000000 && audioMixer==null && audioPath==null){
    			audioPath=audioAsset.getAudioPath();
    			return null;
    		}
    	}
    	
    	// A null asset skips the check above and is passed to the mixer as it is.
    	if(prepareAudioLayer()){
	    	AudioLayerImpl layer=audioMixer.addAssetLayer(audioAsset);
	    	hasAudioLayer = layer != null;
	    	return layer;
		}else{
			return null;
		}
    }
    
    /**
     * With no mixer and no cached path, the file is only cached as the composition sound and null
     * is returned; otherwise it is appended to the mixer after its base layer is set up.
     */
    public AudioLayer addAudioLayer(String audioFilePath){
        if(audioFilePath!=null && audioMixer==null && audioPath==null){
			//音频未赋值,先缓存;
			audioPath=audioFilePath;
            return null;
			
		}else{
			 if(prepareAudioLayer()){
				   AudioLayerImpl layer=audioMixer.appendAudioLayer(audioFilePath);
				   hasAudioLayer = layer != null;
				   return layer;
			 }else{
				   return null;
			 }
			
		}

	}
    
    /**
     * 获取AE自带的音频图层
     * @return
     */
    public AudioLayer getAEAudioLayer(){
    	
    	// Returns the mixer's current layer only when releaseResources() reports true, otherwise
    	// null.
    	if(audioMixer!=null && audioMixer.releaseResources()){
			  return audioMixer.currentLayer;

    	}else{
    		return null;
    	}
    }
    /**
	 * 设置需要截取的音频时长
	 * 
	 * ***注意: 必须在addAudioLayer()之前调用.
	 * @param durationUs
	 */
	public void setCutDurationUS(long durationUs){
		
		// Rejected with a log when the mixer is null or releaseResources() returns true; otherwise
		// the cut is stored and the engine's maximum duration is capped to it.
		if( audioMixer==null || audioMixer.releaseResources() ){
			LSOLog.e("AECompisition setCutDurationUS error. must call before addAudioLayer(\u589e\u52a0\u58f0\u97f3\u524d\u8c03\u7528)");
			return;
		}else{
			cutDurationUs=durationUs;
			aeRenderEngine.setMaxDuration(durationUs);
		}
		
	}
    /**
     * 添加AE视频片段
     * 
     * @param videoPath
     * @return
     */
    public AEVideoLayer addVideoLayer(String videoPath) {
        // After a successful add, the AE duration is refreshed from the engine's total, and an
        // audio path the engine reports replaces any cached one.
        if(aeRenderEngine!=null){
        	AEVideoLayer layer = aeRenderEngine.addVideoLayer(videoPath);
            if(layer!=null){
            	aeDurationUs=aeRenderEngine.getTotalDuration();
            	
            	if(aeRenderEngine.getAudioPath()!=null){
            		audioPath = aeRenderEngine.getAudioPath();
            	}
            }
            return layer;
        }else{
            return null;
        }
    }
    
    
    /**
     * @param colorVideoPath
     * @param maskVideoPath
     * @return
     */
    public AEMVLayer addMVLayer(String colorVideoPath, String maskVideoPath) {
       // Same bookkeeping as addVideoLayer: refresh the total duration and adopt the engine's
       // audio path.
       if(aeRenderEngine!=null){
    	   AEMVLayer layer =aeRenderEngine.addMvLayer(colorVideoPath,maskVideoPath);
           if(layer!=null){
           	aeDurationUs=aeRenderEngine.getTotalDuration();
           	
           	if(aeRenderEngine.getAudioPath()!=null){
           		audioPath = aeRenderEngine.getAudioPath();
           	}
           }
           return layer;
       }else{
    	   return null;
       }
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * @param width  特效的宽
     * @param height 特效的高
     */
    public void updateDrawPadSize(int width, int height) {
        // Read only when the preview pad is built, so a change during a running preview takes
        // effect on the next start.
        padWidth = width;
        padHeight = height;
    }

    public void setPlayerVolume(float value) {
        // The volume is stored only when a player exists.
        if (audioPlayer != null) {
            audioPlayer.setVolume(value);
            playerVolume = value;
        }
    }

    public void pausePreview() {
        // The flag makes the preview loop stop drawing; the player is paused here and again on
        // each paused pass.
        if (audioPlayer != null) {
            paused.set(true);
            audioPlayer.pause();
        }
    }

    public void resumePreview() {
     
    	// In seek mode, resuming ends seek mode through setSeekMode(false), which queues the seek,
    	// instead of calling resume on the player.
    	if(seekMode.get()){
    	    setSeekMode(false);
    	}else{
            if (audioPlayer != null) {
                audioPlayer.resume();
            }
    	}
    	
        paused.set(false);
    }
    /**
     * Waits up to 1 s for an earlier cancel, then prepares all layers and returns false if that
     * fails. If no render thread is running it starts run() and blocks until it signals. If a
     * preview is running, clearing loopActive ends its loop and setting exportMode makes run() go
     * on to encode.
     */
    public boolean startExport() {
        joinCancelThread();
        
        if(!aeRenderEngine.prepareLayers()){ //对所有图层做准备工作,比如MV,AE元素等的加载,动画时长等的确定;
        	return false;
        }
        
        
        loopActive = false;
        exportMode = true;
        if (!running) {
            signaled = false;
            new Thread(this).start();
            waitSignal();
        }
        return rendering;
    }
    
    /**
     * 开始播放预览
     * 
     * @return 是否成功
     */
    public boolean startPreview(boolean pauseOnFirstFrame) {

        // Needs a valid surface and prepared layers; otherwise returns false without starting
        // anything.
        joinCancelThread();
        if (surface == null || !surface.isValid() || !aeRenderEngine.prepareLayers()) {
            return false;
        }
        this.pauseOnFirstFrame = pauseOnFirstFrame;
        loopActive = true;
        exportMode = false;
        if (!running) {
            signaled = false;
            new Thread(this).start();
            waitSignal();
        }
        return rendering;
    }

    @Override
    public void finalize() {

        // Garbage collection leads to cancel(), stopping any running work.
        release();
    }

    /**
     * 停止播放和视频导出;
     */
    public void cancel() {

        // Sets the flags that end every loop, hands stopping a running thread to a CancelAeTask on
        // the shared cancelThread, and stops the engine on the calling thread.
        cancelled.set(true);
        loopActive = false;
        exportMode = false;
        if (running) {
            signaled = false;
            running = false;
            // The static field lets the next start on any instance join this thread through
            // joinCancelThread.
            cancelThread = new Thread(new CancelAeTask());
            cancelThread.start();
        }
        
       if(aeRenderEngine!=null){
    	   aeRenderEngine.stop();
       }
    }


    @Override
    public void release() {
        cancel();
    }



    /**
     * 等待渲染线程准备就绪
     */
    static void waitSignal() {
        // The callers clear the flag before they start or stop the render thread, so a signal
        // raised earlier is discarded and the caller blocks until the render thread calls
        // notifySignal() again. The lock and flag are static, so every instance shares them, and
        // notify() wakes only one waiter. Interrupts are ignored and the wait goes on.
        synchronized (lock) {
            while (!signaled) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * 通知渲染线程准备就绪
     */
    static void notifySignal() {
        // notify wakes a single waiter, and the flag stays set until a caller clears it.
        synchronized (lock) {
            signaled = true;
            lock.notify();
        }
    }

 
    public long getAeDurationUs() {
        return aeDurationUs;
    }

    /**
     * 是否在输出状态
     * @return
     */
    public boolean isExportMode()
    {
        return exportMode;
    }

    /**
     * 是否在运行
     * @return true
     */
    public boolean isRunning() {
        return running;
    }

    public boolean isSupport(){
    	// True only when the hardware check passes and disk space is enough.
    	return HardwareCheck.isHardwareSupported() && HardwareCheck.hasEnoughDiskSpace();
    }

    /**
     * 设置预览时 是否循环
     * @param value
     */
    public void setPreviewLooping(boolean value) {
        looping = value;
    }

    /**
     * 是否在播放状态
     * @return
     */
    public boolean isPlaying() {
        return audioPlayer != null && audioPlayer.isPlaying();
    }

    /**
     * Set from finalPath when the fast export's encode thread exits, and reported instead of the
     * merge when useFallbackAudio is set.
     */
    String fallbackPath = null;
    /**
     * Starts true; cleared when the preparation join or the YUV export throws, which selects the
     * OpenGL export.
     */
    boolean yuvReady = true;
    float playerVolume = 1;

    /**
     * 0 means nothing queued, 1 a single filter, 2 a list; the queued filter is applied once when
     * the preview pad is built.
     */
    private int pendingFilterMode = 0;
    private List pendingFilters = null;
    private LanSongFilter pendingFilter = null;

    /**
     * Runs an AudioExtractTask; joined before the export merges audio.
     */
    Thread audioThread = null;

    @Override
    public void run() {
        try {
            // Engine parameters are read after prepareLayers, which the start methods call before
            // launching this thread.
            videoWidth = aeRenderEngine.getWidth();
            videoHeight =  aeRenderEngine.getHeight();
            frameIntervalUs = aeRenderEngine.getFrameInterval();
            aeDurationUs= aeRenderEngine.getTotalDuration();
            frameRate= aeRenderEngine.getFrameRate();
            
            // Engine layers are flushed only when more than one AE layer was added.
            if(layerCount>1){
            	 aeRenderEngine.flushLayers();
            }
            
            // The listener's duration gets the full engine duration before any cut shortens
            // aeDurationUs.
            super.durationUs=aeDurationUs;
            frameBuffer = new byte[videoWidth * videoHeight * 3 / 2];

            // A cut only shortens: cut 5 s with AE 8 s gives 5 s, while cut 10 s keeps 8 s.
            if(cutDurationUs>0 && cutDurationUs<aeDurationUs){
            	aeDurationUs=cutDurationUs;
            }
            // Three sound sources: mixer layers were added, so the mixer processes them; only a
            // cached file exists, so it is used directly and the mixer dropped; or neither, so the
            // mixer builds a layer of the AE duration.
            if(hasAudioLayer){
            	audioMixer.startProcessing();
            }else{
            	if(audioPath!=null){
            		
            		// The cached file becomes the sound for playback and merging.
            		mediaPath = audioPath;
                    if(cutDurationUs>0 && cutDurationUs<aeDurationUs){
                    	aeDurationUs=cutDurationUs;
                    	 
                    	BoxMediaInfo  m=new BoxMediaInfo(audioPath);
                    	if(m.prepare() && aeDurationUs < m.aDuration*1000000.0f){
                     			BoxVideoEditor editor=new ExecutableVideoEditor(); 
                     			String destinationPath=mediaPath;
                     			
                     			float durationS=aeDurationUs/1000000.0f;
                     			if(FileUtils2.fileExist(destinationPath) && durationS > 0 ){
                     			
                     				String outputPath=null; //输出文件的路径
                     				List<String> cmdList=new ArrayList<String>();
                     		        
                     				outputPath = FileUtils2.createTempFile(LanSoEditorBox.getTempFileDir(), ".wav");
                     				
                     				cmdList.add("-i");
                     				cmdList.add(destinationPath);
                     				
                     				cmdList.add("-ss");
                     				cmdList.add("0.0");
                     				
                     				cmdList.add("-t");
                     				cmdList.add(String.valueOf(durationS));
                     				
                     				cmdList.add("-vn");
                     				cmdList.add("-acodec");
                     				cmdList.add("pcm_s16le");
                     				
                     				cmdList.add("-y");
                     				cmdList.add(outputPath);
                     				
                     	            String[] command = new String[cmdList.size()];
                     	            for (int i = 0; i < cmdList.size(); i++) {
                     	                command[i] = (String) cmdList.get(i);
                     	            }
                     	            
                     	           int result = editor.executeVideoEditor(command);
                     	           if(result!=0){
                     	        	  FileUtils2.deleteFile(outputPath);
                     	        	LSOLog.e("Audio Reverse error. error code:211");
                     	        	  mediaPath=null;
                     	           }else{
                     	        	  mediaPath=outputPath;
                          	       }
                     				
                     			}else{
                     				LSOLog.e("audio process error,return original media.  durationS:"+durationS);
                     			}
                     			
                     			
                     			tempFiles.add(mediaPath);
                     			
                    			hasAudioLayer=true;
                    	}
                    }
                    // A ready file makes the mixer unnecessary, so it is released and nulled; the
                    // conversion step below is then skipped.
                    if(audioMixer!=null){
                    	audioMixer.release(); //已有音频文件,不再需要混合器;
                    	audioMixer=null;
                    }
            	}else{
                	 // With no sound at all, the mixer gets a layer of the AE duration in seconds
                	 // so there is still a track to play and merge.
                	 audioMixer.addLayerWithDuration(aeDurationUs/1000000.0f);
                	 audioMixer.startProcessing();
                	 hasAudioLayer=true;
            	}
           
            }
            
            // Progress from the engine comes back through CompositionBridge; the engine starts
            // producing frames here.
            aeRenderEngine.setProgressListener(new CompositionBridge(this));
            aeRenderEngine.start();

            // Mixer output is converted to a wav that becomes mediaPath, is recorded as a temp
            // file, and the mixer is released.
            if (audioMixer != null) {
                mediaPath = audioMixer.convertToWav();
                
                audioMixer.release();
                audioMixer = null;
                tempFiles.add(mediaPath);
            }
            
            
            // The same sound file is used later as the audio input of mergeAudio.
            mergedPath = mediaPath;

            audioThread = new Thread(new AudioExtractTask(this));
            audioThread.start();


            buffering.set(false);

            // Thumbnails were requested, so the engine gets the frame count and an adapter that
            // leads to handleFrame.
            if (frameLimitSource != null) {
                aeRenderEngine.setFrameLimit(frameLimit, new AeCompositionAdapter(this));
            }
            
            boolean isPreviewFinish=false;
            
            // Preview runs inline on this thread and signals the caller itself; export-only
            // signals here and goes straight on.
            if (loopActive) {
                isPreviewFinish=renderPreviewLoop();
                loopActive = false;
            } else {
                rendering = true;
                notifySignal();
            }

            buffering.set(false);
            
            // A preview that reached its end with no export request and no cancel posts completion
            // with a null path.
            if (isPreviewFinish && exportMode == false && !cancelled.get()) {//等保存标志位
                postCompleted(null);
            }

            // After a preview, the thread polls every 1 ms until startExport sets exportMode or
            // cancel clears running.
            while (!exportMode && running) {
                EncodeUtil.sleepMillis(1);
            }
            exportFinished= exportMode;
            
            try {
                // An exception while joining the preparation thread switches the export to OpenGL.
                joinPrepareThread();
                
            } catch (Exception e) {
                LSOLog.d("export video use yuv error.");
                yuvReady = false;
            }
            
            if (exportMode && !cancelled.get()) {
            	
                // The frame-by-frame YUV export is skipped only when exportPath is already set and
                // yuvReady is still true; if it throws, yuvReady is cleared.
                if(yuvReady==false || exportPath==null){
                	try {

                        exportYuvFrames(); //一帧帧导出到指定文件.

                    } catch (Exception e) {
                        LSOLog.d("export video use yuv error.");
                        yuvReady = false;
                    }	
                }
               
                
                // OpenGL export runs only when the YUV path failed or was never marked usable.
                if (!yuvReady){
                	 exportWithOpenGl(); //YUV导出失败,改用OpenGL导出
                }
                
                
                // An existing fallback file is reported as is, without joining the audio thread or
                // merging.
                if (useFallbackAudio.get() && FileUtils2.fileExist(fallbackPath)) {
                    running = false;
                	postCompleted(fallbackPath);
                	
                } else {
                    // The audio thread is joined so its work is finished before the merge reads
                    // mergedPath.
                    if (audioThread != null)
                        audioThread.join();
                	
                    if(!cancelled.get())
                    {
                        String saveFilePath=null;
                       
                        // On merge failure the bare video is reported; on success the bare video
                        // is deleted and the merged file reported.
                        saveFilePath=mergeAudio(exportPath,mergedPath);
                       
                        if(saveFilePath == null)
                        { //如果没有合并成功,直接给视频数据;
                            saveFilePath=exportPath;
                        }else{
                        	FileUtils2.deleteFile(exportPath);
                        }
                        
                        running = false;
                        postCompleted(saveFilePath);
                    }
                }
            }
            
            
            // finishExport deletes temp files except the result paths; a cancelled run then
            // removes those results too.
            running = false;
            finishExport();

            if (cancelled.get()) {
            	FileUtils2.deleteFile(fallbackPath);
            	FileUtils2.deleteFile(exportPath);
            	exportPath=null;
            }

            // Waits at most 300 ms for the preview's FinishTask.
            if (finishThread != null) {
                try {
                    finishThread.join(300);
                    finishThread = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            // Wakes a caller blocked in waitSignal, such as a start waiting on this thread.
            notifySignal();
            
        } catch (Exception e) {
        	
            // Any failure posts error 1200, releases GL objects and the audio player, drops the
            // engine so later add calls return null, and signals so a blocked caller returns.
            LSOLog.e("AEComposition run is error!!!"+e);
           
            postError(1200);
            
            LayerShader.release();
            
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            
            if(aeRenderEngine !=null){
            	aeRenderEngine.stop();
            	aeRenderEngine =null;
            }
            releaseAudioPlayer();
            
            joinPrepareThread();
            finishExport();
            
            loopActive = false;
            notifySignal();
            e.printStackTrace();
        }
    }


    /**
     * Draws frameBuffer through the pad, presents it on the window and posts progress; error 1204
     * is posted and nothing is swapped when the clear step fails.
     */
    private void renderFrame() {

        // The first frame drawn sets paused when a pause on the first frame was requested.
        if (firstFrame && pauseOnFirstFrame) {
            paused.set(true);
        }

        firstFrame = false;
        // Cleared before drawing so the loop reads a new frame next.
        frameReady = false;

        drawPad.feedFrame(frameBuffer, 0,true);
        if (!LayerShader.applyClearColor(0.0f, 0f, 0f, 0f, 3)) {
            postError(1204);
            return;
        }
        drawPad.onReset();
        drawPad.drawFrame();
        drawPad.onDraw();
        LayerShader.flushFrame();

        eglSurface.setPresentationTime(currentPtsMs * 1000);
        eglSurface.swapBuffers();

        postProgress(currentPtsMs);
    }
    
    
    private long lastAudioUs = -1;
    private int peakFrameIndex = 0;
    private boolean endReached = false;

    /**
     * Builds the EGL window surface, starts audio from mediaPath, builds a pad-sized RenderLayer
     * and applies any queued filter, then signals the caller. It preloads the first frame and
     * loops: handle loop restart and audio completion, seek mode, pending seeks, frame reads,
     * pause, then audio sync before drawing. Returns true after teardown; a surface failure throws
     * into run()'s error path.
     */
    private boolean renderPreviewLoop() throws Exception {

        eglCore = new EglCore(1);
        if (surface != null) {
            eglSurface = new EglWindowSurface(eglCore, surface);

            // A failed window surface releases the EGL core and throws, which run() reports as
            // error 1200.
            rendering = eglSurface.createSurface();

            if (!rendering) {
                if (eglCore != null) {
                    eglCore.release();
                    eglCore = null;
                }
                LSOLog.e("AeComposition build window surface error.");
                throw new Exception("AeComposition build window surface error.");
            }
        }

        // Audio playback drives timing: frames are drawn only when the player's position has
        // reached them.
        audioPlayer.setSource(mediaPath);
        audioPlayer.play();
        if (audioPlayer.player != null) {
            audioPlayer.player.setLooping(looping);
        }
        eglSurface.makeCurrent();

        CompositionBridge.shaderStep3(padWidth, padHeight);
        CompositionBridge.shaderStep4();

        LayerShader.initShader();

        drawPad = new RenderLayer(videoWidth, videoHeight, padWidth, padHeight, DrawPadUpdateMode.AUTO_FLUSH);

        drawPad.prepare();
        drawPad.setScaledToPadSize();

        // Filters set before the pad existed are applied once here and the queue is emptied.
        if (pendingFilterMode == 1 && pendingFilter != null) {
            drawPad.switchFilterTo(pendingFilter);
            pendingFilterMode = 0;
            pendingFilter = null;
            pendingFilters = null;
        } else if (pendingFilterMode == 2 && pendingFilters != null) {
            drawPad.switchFilterList(pendingFilters);
            pendingFilterMode = 0;
            pendingFilters = null;
            pendingFilter = null;
        }

        loopActive = true;
        rendering = true;

        running = true;
        loopActive = true;

        // The caller of startPreview unblocks here with rendering already true.
        notifySignal();

        // The first frame is preloaded so it can be drawn on the first pass without waiting for
        // audio.
        frameReady = aeRenderEngine.readNextFrame(frameBuffer);
        currentPtsMs = aeRenderEngine.getLastPts();

        
        try {
        	
        	// The preparation thread starts once per instance; if starting it fails, the export
        	// file is deleted and its path cleared.
        	if(prepareThread==null){
        		prepareThread = new Thread(new CompositionTask(AECompositionRunnable.this));
                 prepareThread.start();
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            prepareThread = null;
            FileUtils2.deleteFile(exportPath);
            exportPath=null;
        }
        
        lastTickMs = System.currentTimeMillis();
        while (loopActive && !cancelled.get()) {
            boolean audioComplete=false;
            // In looping mode, once the player's seek is done and no seek target is pending (-1),
            // engine reading is resumed and the peak index reset.
            if(looping){  //循环模式下,音频seek完成后恢复渲染.
	            if(audioPlayer.seekDone==true && (seekTargetUs== -1 )){
	            	aeRenderEngine.resumeReading();
	            	audioPlayer.seekDone=false; //恢复.
	            	peakFrameIndex=0;
	            }
            }else{
           		// Without looping, player completion ends the loop.
           		audioComplete=audioPlayer.completed;
            }
            
            if(audioComplete){
            	break;
            }
      
            // Seek mode draws only when seekUs changed, at index seekUs/frameIntervalUs, e.g.
            // 2000000/40000 = 50; otherwise it sleeps 10 ms.
            if(seekMode.get()){
                if(lastSeekUs!=seekUs){
                	lastSeekUs=seekUs;
                	int seekIndex=(int)(seekUs/frameIntervalUs);
                	
                	frameReady=aeRenderEngine.readFrameAt(frameBuffer, seekIndex);
                    currentPtsMs =aeRenderEngine.getLastPts();
                    if(frameReady){
                        renderFrame();
                    }
                    continue;
                }
                EncodeUtil.sleepMillis(10);
                continue;
            }

            // A seek queued by setSeekMode(false) is applied once: the read index moves and
            // frameReady is cleared so the next read comes from the new place.
            if(seekPending.get()){
                int seekIndex=(int)(seekTargetUs/frameIntervalUs);
                frameReady=false;
                aeRenderEngine.setReadIndex(seekIndex);
                seekPending.set(false);
            }

            if(!frameReady){
                frameReady=aeRenderEngine.readNextFrame(frameBuffer);
                currentPtsMs=aeRenderEngine.getLastPts();
            }
                  
	        if (!paused.get()) {
	
	            if (!frameReady) {
	
	                // At the end of reading, a non-looping preview leaves; a looping one resumes
	                // reading and seeks the player to 0.
	                if (aeRenderEngine.isReadFinished()) {
	
	                	if(!looping){ //不循环退出
	                		break;
	                	}
	                	aeRenderEngine.resumeReading(); //在循环情况下,需要继续做下.
	            		audioPlayer.seekDone=false; //恢复.
	            		peakFrameIndex=0;
		                if(audioPlayer.player!=null)audioPlayer.player.seekTo(0);
	                } else if (!disablePreviewBuffering) {
	
	                    long nowMs = System.currentTimeMillis();
	                    if (nowMs - lastTickMs > 2000) {
	                        audioPlayer.pause();
	                        postBuffering(true);
	                        buffering.set(true);
	                        aeRenderEngine.waitForFinish();
	                        buffering.set(false);
	                        audioPlayer.play();
	                        postBuffering(false);
	                    }
	                } else {
	                    EncodeUtil.sleepMillis(20);
	                }
	                
	            }
	
	            // Sync check: the first pass draws at once. Later, with interval 40000 and pts
	            // 1000000, audio at 1050000 is ahead by more than a frame and draws while updating
	            // endReached; 1020000 draws and raises the peak index to 25; 990000 waits 1 ms and
	            // checks again.
	            if (!firstFrame) {
	                long ptsUs = currentPtsMs;
	                boolean canDraw;
	
	                if (lastAudioUs == -1) {
	                    lastAudioUs = 0;
	                    canDraw = true;
	                } else {
	                    long audioUs = audioPlayer.getPosition() * 1000; 
	                    if (audioUs > ptsUs + frameIntervalUs) {
	                        /**
	                         * 当前发音时间大于视频时间;
	                         */
	                        endReached = aeRenderEngine != null && aeRenderEngine.isReadFinished();
	                        canDraw = true;
	                    } else if (audioUs > ptsUs) { //当前渲染时间小于发音时间;
	                    	
	                        lastAudioUs = audioUs;
	                        int pendingFrameIndex = (int) (audioUs / frameIntervalUs);
	                        
	                        if (audioUs<=0) {
	                            peakFrameIndex = 0;
	                        }
	                        if (pendingFrameIndex > peakFrameIndex) {
	                            peakFrameIndex = pendingFrameIndex;
	                        }
	                        
	                        endReached = false;
	                        canDraw = true;
	                    } else {
	                        canDraw = false;
	                    }
	                }
	                if (!canDraw) {
	                    EncodeUtil.sleepMillis(1);
	                    continue;
	                }
	            }
	            if (frameReady) {
	            	
	                frameReady = false;
	             
	                // endReached, set when audio ran past a finished engine, suppresses drawing
	                // the held frame.
	                if (!endReached) {
	                    renderFrame();
	                    if (firstFrame && pauseOnFirstFrame) {
	                        paused.set(true);
	                    }
	                    firstFrame = false;
	                }
	            } else if (aeRenderEngine != null && !aeRenderEngine.isReadFinished()) {
	                int pendingFrameIndex = peakFrameIndex;
	            }
	            
	        }else{
	            // While paused the player is paused on every pass with a 1 ms sleep.
	            audioPlayer.pause();
	            EncodeUtil.sleepMillis(1);
	        }
        }

        // Teardown: release the pad, start one FinishTask, then release the EGL surface and core.
        drawPad.release();
        drawPad = null;

        loopActive = false;

        if (finishThread == null) {
            finishThread = new Thread(new FinishTask(this));
            finishThread.start();
        }

        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        loopActive = false;
        return true;
    }


    /**
     * Encodes the engine's queued backup frames through a VideoEncoder into a new temp file, with
     * pts starting at 0 and stepping by frameIntervalUs, e.g. 0, 40000, 80000. It stops when
     * exportMode is cleared or the queue is empty.
     */
    private void exportYuvFrames() throws Exception {

        // Color format support decides whether frames are converted from semi-planar to planar
        // before encoding.
        boolean usedPlanar = HardwareCheck.hasColorFormat21Support();
        boolean needYuv420Swap = HardwareCheck.hasYuvColorFormat19();

        VideoEncoder encoder = new VideoEncoder();
        exportPath =  FileUtils2.newTempFilePath();
        tempFiles.add(exportPath);
        encoder.configure(videoWidth, videoHeight, frameRate, resolveBitrate(), exportPath);
        encoder.startMuxer();

        long ptsUs = 0;
        running = true;
        exportMode = true;
        // The caller waiting on the render thread unblocks once the encoder is ready.
        notifySignal();

        byte[] spareFrame = EncodeUtil.allocByteArray(videoWidth * videoHeight * 3 / 2);
        byte[] finalFrame = frameBuffer;
        boolean frameAvailable = false;

        // A failed spare allocation aborts with an exception, which run() turns into OpenGL
        // export.
        if (spareFrame == null) {
            throw new Exception("gpu render after frame is error. frame size is :" + videoWidth + " x " + videoHeight);
        }

        // Live reading is paused so only the queued frames are drained.
        aeRenderEngine.pauseReading();

        while (exportMode && !aeRenderEngine.isQueueEmpty()) {
            if (!frameAvailable) {
                frameAvailable = aeRenderEngine.readBackupFrame(frameBuffer);
                finalFrame = frameBuffer;
                // The semi-planar frame is converted to planar in the spare buffer only when color
                // format 21 is unsupported and format 19 is present. The original buffer is left
                // unchanged.
                if (!usedPlanar && needYuv420Swap && spareFrame != null) {
                    YuvUtil.semiPlanarToPlanar(finalFrame, videoWidth, spareFrame, videoWidth, videoWidth, videoHeight);
                    finalFrame = spareFrame;
                }
            }

            // A frame that could not be queued is kept and retried after 1 ms, so no frame is
            // skipped while the encoder has no input buffer.
            if (!frameAvailable || !encoder.dequeueInput()) {
                EncodeUtil.sleepMillis(1);
                continue;
            }
            encoder.drainOutput();
            
            // Marked usable once a frame reaches the encoder.
            yuvReady=true;
            postFrameUpdate(ptsUs);

            encoder.queueFrame(finalFrame, ptsUs);
            ptsUs += frameIntervalUs;
            frameAvailable = false;
        }

        // Pending output is drained before closing so the file is complete.
        encoder.drainAll();
        encoder.close();
    }

    /**
     * A positive user bitrate wins; otherwise the bitrate comes from the pixel count.
     */
    final int resolveBitrate() {
        if (exportBitrate > 0) {
            return exportBitrate;
        }
        return EncodeUtil.bufferSizeForPixels(videoWidth * videoHeight);
    }



    /**
     * Renders each engine frame through a video-sized RenderLayer into an EglEncoderSession file,
     * pts stepping by frameIntervalUs from 0 until reading finishes or exportMode is cleared.
     */
    private void exportWithOpenGl() throws Exception {

        GlApi.flushPipeline();
        LSOLog.d("AEComposition use OpenGL Export frame ...");

        exportPath = FileUtils2.newTempFilePath();
        glExporter = new EglEncoderSession();
        glExporter.initEncoder();

        glExporter.prepareEncoder(videoWidth, videoHeight, resolveBitrate(), frameRate, exportPath);
        glExporter.drawFrame();
        glExporter.drain();

        CompositionBridge.shaderStep3(videoWidth, videoHeight);
        CompositionBridge.shaderStep4();

        RenderLayer renderLayer = new RenderLayer(videoWidth, videoHeight, videoWidth, videoHeight, DrawPadUpdateMode.AUTO_FLUSH);
        renderLayer.prepare();

        aeRenderEngine.resumeReading();
        long ptsUs = 0;

        while (exportMode && !aeRenderEngine.isReadFinished()) {
            boolean ready = aeRenderEngine.readNextFrame(frameBuffer);
            // A frame not yet ready is retried at once, with no sleep.
            if (!ready) {
                continue;
            }

            renderLayer.feedFrame(frameBuffer, 0,true);

            boolean cleared = LayerShader.applyClearColor(0.0f, 0f, 0f, 0f, 3);
            if (!cleared) {
                // A failed clear throws, and run() reports error 1200.
                throw new Exception("AeComposition no key.");
            }

            renderLayer.onReset();
            renderLayer.drawFrame();
            renderLayer.onDraw();
            LayerShader.flushFrame();

            glExporter.getEncodedDurationUs();

            postFrameUpdate(ptsUs);
            glExporter.encodeFrame(ptsUs);
            ptsUs += frameIntervalUs;
        }

        glExporter.getNextPtsUs();
        glExporter.release();
        glExporter = null;
    }

	Thread finishThread = null;

	private boolean frameReady;
	private long lastTickMs;


	String exportPath;
	String mergedPath;
	
    /**
     * Locked on this instance so the player is stopped and released once; a wav mediaPath is
     * deleted with it.
     */
    final void releaseAudioPlayer() {
    	    synchronized(this){
    	    	   if(audioPlayer!=null){
    	        	   audioPlayer.stop();
				        audioPlayer.release();
				        audioPlayer = null;
				        if (mediaPath != null && FileUtils2.getFileExtension(mediaPath).equals("wav")) {
				                FileUtils2.deleteFile(mediaPath);
				        }
    	         }
    	      
    	    }
       		    
    }
    
    /**
     * Waits at most 2 s, then drops the reference whether or not the thread ended.
     */
    private void joinPrepareThread() {
        if (prepareThread != null) {
            try {
                prepareThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            prepareThread = null;
        }
    }

    /**
     * 第一个AE模块中文字变量的个数;
     */
    private int drawableParamCount = 0;
    
    /**
     * 增加一个AE的模块,
     *
     * @param module
     * @return AeJsonLayer
     */
    public AEJsonLayer addAeLayer(LSOAeDrawable module) {
    	
    	
        // Each added AE layer refreshes the total duration and raises layerCount; more than one
        // makes run() flush engine layers.
        if(aeRenderEngine!=null && module!=null){
        	if(drawableParamCount==0 ){
        		drawableParamCount=(module.getTextMap()!=null ) ? module.getTextMap().keySet().size():0;
        	}
        	
        	AEJsonLayer layer =aeRenderEngine.addBeff(module);
            if(layer!=null){
            	aeDurationUs=aeRenderEngine.getTotalDuration();
                layerCount++;
            }
            return layer;
        }else{
        	return null;
        }
    }

    /**
     * 增加一个多段AE的模块,
     *
     * @param moduleList
     */
    public AESegmentLayer addAeLayer(List<LSOAeDrawable> moduleList) {
        // A segment layer counts toward layerCount like a single AE layer.
        if(aeRenderEngine!=null){
        	AESegmentLayer layer =aeRenderEngine.addSegmentLayer(moduleList);
           if(layer!=null){
           	aeDurationUs=aeRenderEngine.getTotalDuration();
               layerCount++;
           }
           return layer;
        }else{
        	return null;
        }
    }


    /**
     * 添加MV模块的音频,因为addMVLayer已经持有音频.
     *
     * @param audioAsset
     */
    public void addAeModuleAudio(LSOAudioAsset audioAsset){
    	
    	// Replaces the cached composition sound; a null asset changes nothing.
    	if(audioAsset!=null){
    		audioPath=audioAsset.getAudioPath();
    	}
    }
    
    /**
     * 添加MV模块的音频,因为addMVLayer已经持有音频.
     *
     * @param audioPath
     */
    public void addAeModuleAudio(String audioPath){
    	// Replaces the cached composition sound, including with null.
    	this.audioPath = audioPath;
    }
    

    public void seekToTimeUs(long timeUs){
    	
		// Accepted only from 0 up to the engine's last pts; the first accepted call enters seek
		// mode and pauses audio, and the preview loop draws the frame.
		if (timeUs >= 0 && null!=aeRenderEngine && timeUs <= aeRenderEngine.getLastPts()) {
			
            if(!seekMode.get()){
            	seekMode.set(true);
            	audioPlayer.pause();
            }
            seekUs =timeUs;
		}
    	
    }

    /**
     * Entering seek mode drops any queued seek and sets the target to -1. Leaving it queues seekUs
     * for the loop, seeks the player in ms (3500000 µs gives 3500) and resets seekUs and
     * lastSeekUs to -1.
     */
    public void setSeekMode(boolean seek){
    	
        if(audioPlayer!=null){
        	if(seek){
            	    seekPending.set(false);
            		seekTargetUs=-1;
            		audioPlayer.pause();
            }else{
            	
        	    seekTargetUs =this.seekUs;
        	    seekPending.set(true);
        	    
        	    if(audioPlayer.player!=null){
        	        audioPlayer.player.seekTo((int) seekUs / 1000);
        	        audioPlayer.seeking.set(true);
        	    }
        	    
        	    this.seekUs =-1;
				lastSeekUs=-1;
            }
        }
        
        // Without a player only the flag changes.
        seekMode.set(seek);
    }
    
    public void switchFilterTo(LanSongFilter newFilter) {
        // Applied at once while previewing, otherwise queued for the next pad.
        if (drawPad != null) {
            drawPad.switchFilterTo(newFilter);
        } else {
            pendingFilterMode = 1;
            pendingFilter = newFilter;
        }
    }

    public void switchFilterList(List<LanSongFilter> newFilter) {
        if (drawPad != null) {
            drawPad.switchFilterList(newFilter);
        } else {
            pendingFilterMode = 2;
            pendingFilters = newFilter;
        }
    }



    /**
     * 预览时是否禁用缓冲等待
     * @param disablePreviewBuffer
     */
    public void setDisablePreviewBuffering(boolean disablePreviewBuffer){
    	// Read by the preview loop on each missing frame, so it takes effect while running.
    	disablePreviewBuffering=disablePreviewBuffer;
    }
    
    /**
     * 设置AE模块的码率,默认是跟分辨率有关的 bitstream;
     *
     * @param bitrate bit单位
     */
    public void setExportBitrate(int bitrate) {
        exportBitrate = bitrate;
    }
    /**
     * 是否在缓冲中;
     * @return true 缓冲中
     *   false 非缓冲中
     */
    public boolean isBuffering() {
        return buffering.get();
    }

    
    /**
     * Static, so it waits up to 1 s for a cancel started by any instance.
     */
    static void joinCancelThread() {
        Thread thread = cancelThread;
        if (thread != null) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cancelThread = null;
        }
    }
    
    static Thread cancelThread ;

    /** temporary files of the run, deleted by finishExport */
    final List<String> tempFiles = new ArrayList<String>();
    /** the sound files merged into exports */
    final List<String> mergedPaths = new ArrayList<String>();
    /** result of the fast (YUV) export, set by its encode thread */
    volatile String finalPath;
    /** the audio conversion running for the export, cancelled with it */
    volatile ExportTask pendingTask;
    /** how far the export ran past the composition's end (fast export) */
    long offsetUs;
    /** thumbnails spread over the composition (setFrameLimit) */
    OnLanSongSDKThumbnailListener frameLimitSource;
    /**
     * Number of thumbnails passed to the engine with frameLimitSource.
     */
    int frameLimit;
    /**
     * Written by the audio side through createDecoders and read from another thread, hence
     * volatile.
     */
    private volatile boolean mergeAudioReady;

    /** A thumbnail frame (RGBA) from the render engine. */
    void handleFrame(FrameData data) {
        // Copies at most width*height*4 RGBA bytes into a new bitmap, e.g. 160x90 takes 57600;
        // missing data or a zero size is ignored.
        OnLanSongSDKThumbnailListener l = frameLimitSource;
        if (l != null && data.bytes != null && data.width > 0 && data.height > 0) {
            Bitmap bmp = Bitmap.createBitmap(data.width, data.height, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(ByteBuffer.wrap(data.bytes, 0, Math.min(data.bytes.length, data.width * data.height * 4)));
            l.onLanSongSDKThumbnail(bmp);
        }
    }

    /** The sound for merging is ready (converted or taken as it is). */
    void createDecoders() {
        mergeAudioReady = true;
    }

    boolean isMergeAudioReady() {
        return mergeAudioReady;
    }

    /** Progress of the fast export, in composition time. */
    void onEncodeProgress(long ptsUs) {
        postProgress(ptsUs);
    }

    /** The fast export's encode thread ended: its result (if any) is the fallback file. */
    void onEncodeThreadExit() {
        // A result from the encode thread becomes the fallback file, and a waiting caller is
        // woken.
        if (finalPath != null) {
            fallbackPath = finalPath;
        }
        notifySignal();
    }

    /** Deletes the run's temporary files, keeping the results. */
    void finishExport() {
        // Locked on the list; every non-null path that is not a result (finalPath, fallbackPath,
        // exportPath) is deleted, then the list is emptied.
        synchronized (tempFiles) {
            for (String p : tempFiles) {
                if (p != null && !p.equals(finalPath) && !p.equals(fallbackPath) && !p.equals(exportPath)) {
                    FileUtils2.deleteFile(p);
                }
            }
            tempFiles.clear();
        }
    }
}
