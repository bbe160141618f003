/*
 * Runs a camera drawing pad on its own render thread: run() enters renderLoop, which builds an EGL
 * context on the preview surface, sets up the camera layer, then loops drawing every layer to the
 * preview. While recording is enabled and not paused, each pass also draws the layers to the video
 * encoder's input surface, timed by the microphone, an external audio line or a frame counter.
 * Calls made from other threads only queue work (layers to add or remove, layer moves,
 * segment-stop requests), and the loop applies it at the start of each pass. Encoder start and
 * segment stop run on helper threads (StartTask, StopTask), and callers block in waitFrame until
 * notifyFrame is called or the wait times out. When an external audio line recorded outside a
 * segment, the end of the loop merges the temporary video with that audio into encodePath.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;
import android.view.View;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.Timer;

public class ExtDrawPadCameraRunnable extends DrawPad implements Runnable {
    /**
     * EGL context created on the render thread; both the preview surface and the encoder input
     * surface are built on it.
     */
    private EglCore mEglCore;
    /**
     * Window surface on the display Surface; the preview is drawn here, and it is made current
     * again after each encoded frame.
     */
    private EglWindowSurface mSurfaceEncoder;
    /**
     * Monitor used by waitFrame and notifyFrame; frameReady is the condition it guards.
     */
    private final Object frameLock = new Object();
    /**
     * Set by setDisplaySurface; when it is still null, renderLoop returns at once with startedOk
     * false.
     */
    private Surface previewSurface = null;
    //
    private ArrayList<Layer> addLayers;
    private ArrayList<Layer> removeLayers; // 要删除的图层链表
    /**
     * Set under the removeLayers lock and cleared by applyPendingLayers once clearLayers has run
     * on the render thread.
     */
    private boolean removeAllPending;      // 删除全部的
    //
    private ExtCameraLayer cameraLayer = null;
    /**
     * Volatile because notifyFrame sets it on the render or helper threads while caller threads
     * clear it before they wait.
     */
    private volatile boolean frameReady = false;
    /**
     * True only while the end-of-loop audio/video merge runs, so a waitFrame loop can return
     * without frameReady.
     */
    private boolean stopping = false;

    /**
     * Exists only between a successful startEncoding and stopEncoding; segmentStop and
     * segmentStopAsync treat null as nothing to stop.
     */
    private VideoEncoder videoEncoder = null;
    /**
     * Maps each raw presentation time through the current encode speed before it reaches the
     * encoder.
     */
    private TimeStretcher timeSync = null;
    /**
     * Remembered so that a later startEncoding applies the same speed to the new stretcher and
     * microphone.
     */
    private float encodeSpeed = 1.0f;

    /**
     * Guards segmentStopRequested between the callers that set it and the render loop that turns
     * it into a StopTask.
     */
    private Object segmentStopLock = new Object();
    /**
     * While true, startEncoding refuses to start; stopEncoding and segmentStart clear it.
     */
    private boolean segmentStopRequested = false;
    // 当前是否在分段状态; 在分段状态时, 结束时不合成音视频
    private boolean inSegment = false;
    /**
     * Surface on the encoder's input; when null during recording, the render loop spawns a
     * StartTask to create the encoder.
     */
    private EglWindowSurface mYUVFrameEncoder = null;
    /**
     * True only when setEncoderEnable received four positive values.
     */
    private boolean encoderEnabled;
    /**
     * Rounded through EncodeUtil.alignTo16Round at the start of renderLoop, before any encoder is
     * configured.
     */
    private int encoderWidth;
    private int encoderHeight;
    private int bitrate;
    private int frameRate;
    //
    private boolean micRecordEnabled = false; //麦克风录音是否开启
    private float audioVolume = 1.0f;//默认录音音量
    /**
     * Microphone source; startEncoding wires it to the encoder, and the render loop derives
     * timestamps from its encoded frame count.
     */
    private MicLine micLine = null;
    private Object audioLock = new Object();

    private AudioLine audioLine = null; // pcm录制的会使用.
    /**
     * Plays the mp3 given to setRecordExtraMp3 into audioLine; once it stops running during
     * recording, the render loop ends.
     */
    private AudioPlayer3 musicRecorder = null;
    private boolean keepMusicRecord = false;//是否保留背景音乐.
    /**
     * Audio file path returned by audioLine.stop in stopEncoding; merged with mTempEncodePath when
     * the loop ends outside a segment.
     */
    private String musicRecordPath = null;

    /**
     * Read only when renderLoop builds its own camera layer.
     */
    private boolean cameraFacing=false;
    private LanSongFilter cameraFilter=null;//最初的滤镜参数...
    /**
     * Condition of the render loop; cleared by releaseDrawPad, finalize, or the loop itself when
     * the music player has stopped.
     */
    private boolean mRunning=false;
    /**
     * Result handed back by startDrawPad once the render thread signals.
     */
    private  boolean  startedOk=false;

    /**
     * Final output path; segmentStart replaces it with a new temporary path for each segment.
     */
    private String  encodePath=null;

    /**
     * Set only when an external audio line exists outside a segment, so the video is written here
     * first and merged later.
     */
    private String  mTempEncodePath=null;
    /**
     * Counts frames encoded in the silent path, which derives timestamps from it.
     */
    private long  frameCount=0;
    /**
     * Captured by renderLoop; isRenderThread compares against it.
     */
    private Thread renderThread;

    /**
     * Static, so it affects every instance that builds its own camera layer.
     */
    public static boolean forceCamera1080P=false;
    public static boolean forceExtMini=false;

    private long segmentTime=0;
    /**
     * Set once videoEncoder.start succeeds; it switches waitFrame from a single timed wait to a
     * loop on frameReady.
     */
    private boolean mEncoderStarted=false;
    /**
     * Passed to every layer created here; setUpdateMode does not change it.
     */
    private DrawPadUpdateMode updateMode = DrawPadUpdateMode.AUTO_FLUSH;

    public ExtDrawPadCameraRunnable(Context context, int w, int h) {
        super(context, w, h);
        addLayers = new ArrayList<Layer>();
        removeLayers = new ArrayList<Layer>();
        mEncoderStarted=false;
    }

    /**
     * When set before startDrawPad, renderLoop uses this layer instead of creating one, but still
     * initializes it and adds it on the render thread.
     */
    public  void  setExtCameraLayer(ExtCameraLayer  layer)
    {
        this.cameraLayer=layer;
    }

    /**
     * Stores encoder settings; any non-positive value disables encoding and leaves frameDelayed
     * unchanged.
     */
    public void setEncoderEnable(int width, int height, int bitrate, int frameRate, String encodePath) {
        this.encodePath=encodePath;
        encoderWidth = width;
        encoderHeight = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        if (encoderWidth > 0 && encoderHeight > 0 && this.bitrate > 0 && this.frameRate > 0) {
            this.encoderEnabled = true;
            // Integer division: frameRate 25 gives 40 ms per FrameTask tick, frameRate 30 gives 33
            // ms.
            frameDelayed=1000/this.frameRate;//这里是以毫秒计算,为了方便使用Timer.schedule...
        } else {
            this.encoderEnabled = false;
            LSOLog.w("set yuvEncoder enable error. may be some param is error.");
        }
    }

    /**
     * Configures the existing encoder at the given bitrate and reports success; returns false when
     * there is no encoder.
     */
    private boolean encodeFrame(int newRate) {
        // ---------- 编解码视频 ----------------
        if (editMode) {
            // Edit mode is applied globally through LayerShader before configuring.
            LayerShader.enableEditMode();
        }
        if (videoEncoder != null) {
            try {
                // With an external audio line outside a segment, video goes to a fresh temp file
                // for the later merge; otherwise it is written straight to encodePath.
                if (audioLine != null && inSegment==false ){
                    mTempEncodePath=FileUtils2.newTempFilePath();
                    videoEncoder.configureVideo(encoderWidth, encoderHeight, newRate, frameRate, mTempEncodePath);
                }else{
                    videoEncoder.configureVideo(encoderWidth, encoderHeight, newRate, frameRate, encodePath);
                }
                return true;
            } catch (Exception e) {
                LSOLog.e("DrawPad Camera Error.", e);
                // On failure the encoder is dropped and waiters are woken so they do not sit out
                // their timeout.
                videoEncoder = null;
                notifyFrame();
                return false;
            }
        }
        return  false;
    }

    /**
     * Draws every layer in list order while holding the layers lock, preparing each for encoder or
     * preview geometry first.
     */
    private void updateLayers(boolean inEncode) {
        synchronized (layers) {
            for (Layer layer : layers) {
                if (inEncode) {
                    layer.prepareForEncoder();
                } else {
                    layer.prepareForPreview();
                }
                layer.drawLayer();
            }
        }
    }

    /**
     * The add methods use this to decide whether a layer can create its GL resources immediately
     * or must be queued.
     */
    private boolean isRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    /**
     * Builds the encoder, its input surface and the frame timer, wires audio, and starts encoding;
     * every path ends in notifyFrame, so a waiter wakes on success or failure.
     */
    final boolean startEncoding() {
        // 启动编解码器.
        if (encoderEnabled && videoEncoder == null && segmentStopRequested==false){
            timeSync=new TimeStretcher();
            videoEncoder=new VideoEncoder();

            // Tries the full bitrate, then 75% of it: 4,000,000 falls back to 3,000,000; both
            // failing ends in the error branch.
            if (!encodeFrame(bitrate) && !encodeFrame((int)(bitrate * .75f))) {
                videoEncoder = null;
                postCount(1201);
                videoEncoder = null;
                timeSync=null;

                // Pausing recording keeps the render loop from spawning another start thread on
                // every pass after a failure.
                setRecordPaused(true);
            }else {
                mYUVFrameEncoder = new EglWindowSurface(mEglCore, videoEncoder.getInputSurface());
                if (mYUVFrameEncoder.createSurface()) {
                    setRecordPaused(false);
                    frameCount=0;
                    // Resetting makes the new recording start at time zero, and lastTimestamp -1
                    // lets a first frame at pts 0 pass the increasing-time check.
                    realTime=0;
                    lastTimestamp=-1;
                    timeSync.clearState();
                    timeSync.setSpeed(encodeSpeed);

                    // FrameTask runs every frameDelayed ms from now on; stopEncoding cancels the
                    // timer.
                    frameTimer = new Timer();
                    frameTimer.schedule(new FrameTask(this), 0, frameDelayed);

                    // Microphone audio is encoded by the same encoder at the current speed;
                    // otherwise an external audio line inside a segment starts a new audio
                    // segment.
                    if (micRecordEnabled) {
                        if (micLine == null) {
                            micLine = new MicLine();
                        }
                        videoEncoder.configureAudio();
                        micLine.setVolume(audioVolume);
                        micLine.setEncoder(videoEncoder);
                        micLine.setSampleSpeed(encodeSpeed);
                    } else {
                        if (audioLine != null && inSegment) {
                            audioLine.startSegment();
                        }
                    }
                    // Kept background music resumes and the audio clock restarts from now, so
                    // audio-based timestamps begin near zero.
                    if (keepMusicRecord && musicRecorder != null) {
                        musicRecorder.resume();
                        mAudioStartTime = System.currentTimeMillis() * 1000;
                        mPausedDuration = 0;
                    }

                    // A start failure is reported, but the method still returns true because the
                    // input surface exists.
                    try {
                        videoEncoder.start();
                        mEncoderStarted = true;
                    }catch (Exception e) {
                        mEncoderStarted = false;
                        postCount(1201);
                    }
                    // Wakes a caller blocked in waitFrame once the encoder is running.
                    notifyFrame();
                    return true;
                } else {
                    LSOLog.e("create yuvEncoder surface error .!!!");
                    mYUVFrameEncoder = null;
                    postCount(1201);
                }
            }
        }
        else {
            LSOLog.w("yuvEncoder startPreview is error, may be param error or yuvEncoder is running");
            postCount(1201);
        }
        notifyFrame();
        return false;
    }
    /**
     * Set by the render loop when it spawns the start helper; while true no second one is spawned
     * and frames are not encoded.
     */
    boolean startThreadRunning=false;
    /**
     * Set by the render loop when it spawns the stop helper, so only one runs at a time.
     */
    boolean stopThreadRunning=false;


    private Thread  startThread;
    private Thread  stopThread;

    /**
     * Joins the start helper so a caller does not act on an encoder that is still being created;
     * an interrupted join keeps the reference.
     */
    private  void waitStartThread(){
        if(startThreadRunning && startThread!=null){
            try {
                startThread.join();
                startThread=null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the stop helper; an interrupted join keeps the reference.
     */
    private  void waitStopThread(){
        if(stopThreadRunning && stopThread!=null){
            try {
                stopThread.join();
                stopThread=null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    private Timer  frameTimer=null;
    /**
     * 停止/结束, 编解码器.
     */
    final void stopEncoding() {
        // Stops audio before the encoder, then cancels the timer, drains and stops the encoder,
        // and releases the timing and surface objects.
        synchronized (this) {
            // Under audioLock so microphone and audio-line setters cannot swap sources while they
            // are being stopped.
            synchronized (audioLock) {
                if (micLine != null) {
                    micLine.stop();
                    micLine.release();
                    micLine = null;
                }
                // With keepMusicRecord the music player only pauses so the next segment continues
                // it; otherwise the audio line's recorded file path is kept and both sources are
                // dropped.
                if (keepMusicRecord){
                    if (musicRecorder != null) {
                        musicRecorder.pause();
                    }
                } else {
                    if (audioLine != null) {
                        musicRecordPath = audioLine.stop();
                        audioLine.release();
                        audioLine = null;
                    }
                    if (musicRecorder != null) {
                        musicRecorder.stop();
                        musicRecorder = null;
                    }
                }
            }
            if(frameTimer!=null) {
                frameTimer.cancel();
                frameTimer = null;
            }
            try {
                if (videoEncoder != null) {
                    // Drains all pending output before stop so the tail of the recording is
                    // written.
                    videoEncoder.drainUntil(-1);
                    videoEncoder.stop();
                    videoEncoder = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (timeSync != null) {
                timeSync.reset();
                timeSync = null;
            }
            if (mYUVFrameEncoder != null) {
                mYUVFrameEncoder.release();
                mYUVFrameEncoder = null;
            }

            // Reports encodePath after each stop, segment or not, then clears the stop request so
            // the next start is allowed.
            postStatus(encodePath);
            // 2. 复位.
            segmentStopRequested=false;
        }
    }


    private void renderLoop() {
        // Both dimensions are aligned once here, before any encoder is configured.
        encoderHeight = EncodeUtil.alignTo16Round(encoderHeight);
        encoderWidth = EncodeUtil.alignTo16Round(encoderWidth);
        renderThread = Thread.currentThread();

        // Each early exit sets startedOk false and calls notifyFrame so startDrawPad returns
        // failure instead of waiting out its timeout.
        if (previewSurface == null) {
            startedOk = false;
            notifyFrame();
            return;
        }
        mEglCore = new EglCore(1);
        mSurfaceEncoder = new EglWindowSurface(mEglCore, previewSurface);
        startedOk = mSurfaceEncoder.createSurface();
        if (!startedOk) {
            if (mEglCore != null) {
                mEglCore.release();
                mEglCore = null;
            }
            notifyFrame();
            return;
        }
        // Pad narrower than tall gives 1080x1920, otherwise 1920x1080: a 720x1280 pad yields a
        // 1080x1920 camera layer.
        if(cameraLayer==null){
            if(forceCamera1080P){
                int  newWidth=1080;
                int  newHeight=1920;
                if(padWidth<padHeight){
                    newWidth=1080;
                    newHeight=1920;
                }else{
                    newWidth=1920;
                    newHeight=1080;
                }
                LSOLog.w("force cameraLayer Size is "+newWidth+" x "+newHeight);
                cameraLayer = new ExtCameraLayer(context,cameraFacing,newWidth,newHeight,cameraFilter,DrawPadUpdateMode.AUTO_FLUSH);
            }else{
                cameraLayer = new ExtCameraLayer(context,cameraFacing,padWidth,padHeight,cameraFilter,DrawPadUpdateMode.AUTO_FLUSH);
            }
        }

        // Applied before initLayer so it takes effect when the camera opens.
        cameraLayer.setUseHighResolution(fullScreen);

        frameCount=0;
        // The preview context is made current before initLayer so the camera layer's GL objects
        // live in this context.
        mSurfaceEncoder.makeCurrent();
        GlViewport.setViewport(padWidth, padHeight);
        GlViewport.apply();
        GlApi.setClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        try {
            cameraLayer.initLayer();
        } catch (Exception ex) {
            if (mEglCore != null) {
                mEglCore.release();
                mEglCore = null;
            }
            if (cameraLayer != null) {
                cameraLayer.release();
                cameraLayer = null;
            }
            startedOk = false;
            notifyFrame();
            return;
        }

        // A camera that initializes but is not previewing is handled like an init failure, with
        // the same cleanup.
        if(cameraLayer.isPreviewing()==false){
            if (mEglCore != null) {
                mEglCore.release();
                mEglCore = null;
            }
            if (cameraLayer != null) {
                cameraLayer.release();
                cameraLayer = null;
            }
            startedOk = false;
            notifyFrame();
            return;
        }
        // Added directly because this already runs on the render thread.
        addLayer(cameraLayer);

        // Set before notifyFrame so startDrawPad sees a running pad and returns startedOk true.
        mRunning = true;
        notifyFrame();

        LayerShader.onRenderStart();

        while (mRunning) {

            // Each pass applies queued layer changes, turns a segment stop into a helper thread,
            // draws the preview, then encodes if recording.
            releaseLayers();    // 在本线程中置空和清理
            applyPendingLayers();   // 应用待处理的图层

            // stopThreadRunning keeps a pending request from spawning a second StopTask while one
            // is in progress.
            synchronized (segmentStopLock){
                if(segmentStopRequested && stopThreadRunning==false){
                    stopThreadRunning=true;
                    stopThread =new Thread(new StopTask(this));
                    stopThread.start();
                }
            }
            drawFrame();

            if(encoderEnabled && isRecordPaused()==false){
                // No encoder surface yet: one StartTask is spawned, and startThreadRunning blocks
                // encoding below until it finishes.
                if(mYUVFrameEncoder==null){
                    if(startThreadRunning==false){
                        startThreadRunning=true;
                        startThread=new Thread(new StartTask(this));
                        startThread.start();
                    }
                }

                // A frame is encoded only when one was requested, refresh is not paused, no start
                // is in progress and the camera is ready.
                synchronized (frameSync){
                    if(frameRequested && isRefreshPaused()==false && startThreadRunning==false)
                    {
                        if(cameraLayer!=null && cameraLayer.isCameraReady()==true) {
                            boolean frameEncoded=false;
                            if (mYUVFrameEncoder != null){
                                long presentTime;
                                // Microphone timing: the first frame starts the mic with pts 0;
                                // while running, pts is encodedFrames times a fixed nanosecond
                                // step plus the time since micLine.frameTimeNs; a paused mic is
                                // resumed with pts 0.
                                if(micLine!=null){
                                    if(!micLine.isStarted()){
                                        micLine.start();
                                        lastTimestamp=-1;
                                        presentTime=0;
                                    }else if(micLine.paused==false){
                                        presentTime=(long)( micLine.encodedFrames * 23219956.0f + (System.nanoTime()  - micLine.frameTimeNs ));
                                    }else{
                                        micLine.resume();
                                        presentTime=0;
                                    }

                                } else if(audioLine==null){ // 没有声音时的录制
                                    // Silent recording: frameRate 25 and frameCount 50 give
                                    // 50*1000000/25 = 2,000,000, then ×1000 = 2,000,000,000; fps
                                    // falls back to 25 when frameRate is not positive.
                                    int fps=25;
                                    if(frameRate>0){
                                        fps=frameRate;
                                    }
                                    long realPts=(frameCount*1000000)/fps;
                                    frameCount++;
                                    presentTime=realPts*1000;

                                } else if(audioLine.isRecording()==false){ // 以音频为标准更新视频时间戳
                                    // External audio not yet recording: it is started, the audio
                                    // clock is taken from its start time and this frame gets pts
                                    // 0.
                                    audioLine.start();
                                    lastTimestamp=-1;
                                    mAudioStartTime=audioLine.startTimeUs;
                                    mPausedDuration = 0;
                                    presentTime=0;
                                } else {
                                    // Wall-clock µs minus audio start minus paused time, then
                                    // ×1000: 3,000,000 elapsed with 500,000 paused gives
                                    // 2,500,000,000; an offset of 200 adds 200,000,000.
                                    if(mAudioStartTime<0){
                                        mAudioStartTime=audioLine.startTimeUs;
                                    }
                                    if(mAudioStartTime>0){
                                        long realPts = (System.currentTimeMillis()*1000) - mAudioStartTime - mPausedDuration;
                                        realPts *= 1000; // real pts

                                        if (mExtraAudioOffset != 0) { // 如果存在用户设置的offset,则添加offset
                                            realPts += mExtraAudioOffset * 1000000;
                                        }
                                        // A stopped music player ends the loop after this frame.
                                        if(musicRecorder!=null && musicRecorder.isRunning()==false){
                                            mRunning=false;
                                        }

                                        presentTime=realPts;
                                    }else{ // 录音线程太卡了,这时重设时间戳
                                        mAudioStartTime=audioLine.startTimeUs;
                                        LSOLog.w("audio play is too slow. drop this frame");
                                        presentTime=0;
                                    }
                                }

                                // Speed stretching is applied after the source timestamp is
                                // chosen, whatever the source.
                                if(timeSync!=null){
                                    presentTime=timeSync.stretchTime(presentTime);
                                }
                                realTime=presentTime;

                                // Only strictly increasing timestamps are encoded: draw at encoder
                                // size, drain once, stamp and swap, then restore the preview
                                // context and viewport.
                                if(realTime>lastTimestamp){
                                    mYUVFrameEncoder.makeCurrent();
                                    GlViewport.setViewport(encoderWidth, encoderHeight);
                                    LayerShader.clearFrame(0f,0f,0f,0f,1);
                                    long timeMs=realTime/1000;
                                    notifyThreadProgress(timeMs);
                                    postRunTime(timeMs);

                                    updateLayers(true);
                                    LayerShader.endFrame();
                                    videoEncoder.drainVideoOnce();
                                    lastTimestamp=realTime;
                                    mYUVFrameEncoder.setPresentationTime(realTime);
                                    mYUVFrameEncoder.swapBuffers();

                                    mSurfaceEncoder.makeCurrent();
                                    GlViewport.setViewport(padWidth, padHeight);
                                    frameEncoded=true;
                                }
                            }
                            // Reached when there is no encoder surface or the timestamp did not
                            // advance.
                            if(!frameEncoded){
                                LSOLog.e("yuvEncoder error; drop this frame!! current TimeStamp (NS):"+realTime+" last :"+lastTimestamp);
                            }
                            // Cleared even when the frame was dropped, so the next encode waits
                            // for a new request.
                            frameRequested=false;
                        }
                        // Skipped when this pass ended the loop because the music player stopped.
                        if(mRunning){
                            outputFrame(realTime/1000);
                        }
                    }
                }
            } else {// 未录制或暂停录制时;
                // While recording is off or paused, a running microphone is paused so it gathers
                // no audio for the gap.
                if(mYUVFrameEncoder!=null && micLine!=null && micLine.paused==false){
                    micLine.pause();
                }
            }
            // A second pass picks up layers queued while this frame was drawn, so they are ready
            // for the next draw.
            applyPendingLayers();
            // Short sleep so the loop does not spin at full CPU.
            EncodeUtil.sleepMillis(1);
        }

        // One last drain after the loop, before stopEncoding drains to the end.
        if(videoEncoder!=null){
            videoEncoder.drainVideoOnce();
        }

        LayerShader.onRenderStop();
        mRunning = false;

        // Runs while the EGL context still exists, before the layers and surfaces are released.
        stopEncoding(); // 停止/结束, 编解码器.
        releaseAllLayers();
        super.release();

        if (mSurfaceEncoder != null) {
            mSurfaceEncoder.release();
            mSurfaceEncoder = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        // Waits for a running StopTask before the merge and the final signal.
        waitStopThread();
        // 非分段状态时, 把录制的音频和视频合成到目标路径
        if(mTempEncodePath!=null && musicRecordPath!=null && inSegment==false){
            stopping=true;
            DrawPad.mergeAudioVideo(mTempEncodePath, musicRecordPath, encodePath);
            FileUtils2.deleteFile(mTempEncodePath);
            stopping=false;
        }

        // encoderEnabled false means setEncoderEnable must be called again before the next
        // recording.
        previewSurface = null;
        encoderEnabled=false;

        cameraLayer=null;
        // The final notifyFrame wakes releaseDrawPad, whose waitFrame was armed before mRunning
        // was cleared.
        notifyFrame();
        postStop();
    }

    /**
     * Draws one preview frame, skipped while refresh is paused; a failed clear reports 1204 and
     * skips the frame.
     */
    private void drawFrame() {
        if (mSurfaceEncoder != null && isRefreshPaused() == false) {
            mSurfaceEncoder.makeCurrent();
            GlViewport.setViewport(padWidth, padHeight);
            if (!LayerShader.clearFrame(0.0f, 0.0f, 0.0f, 0f, 1)) {
                postCount(1204);
                return;
            }
            synchronized (layers) {
                for (Layer layer : layers) {
                    layer.prepareTransform();
                }
            }
            // The first frame, or one with runTimeSet, posts 0 and records the reference time;
            // later frames post elapsed ms ×1000.
            if(lastFrameMs!=0 && runTimeSet==false ){
                long  diffTime=(System.currentTimeMillis()-lastFrameMs);
                postThreadProgress(diffTime*1000);
            }else{
                postThreadProgress(0);
                lastFrameMs=System.currentTimeMillis();
                runTimeSet=false;
            }

            // Every layer receives realTime/1000 before drawing, so overlays follow the last
            // encoded timestamp.
            for (Layer layer : layers) {
                // 这里因为用户层的时间值,是以毫秒计算的,所以这里需要换成毫秒传送.
                layer.setCurrentTime(realTime/1000);
            }
            updateLayers(false);
            LayerShader.endFrame();
            // The snapshot is taken after all layers are drawn and before the swap, so it matches
            // the shown frame.
            if (isSnapShotPending()) {
                captureSnapShot();
            }

            mSurfaceEncoder.setPresentationTime(realTime);
            mSurfaceEncoder.swapBuffers();
        }
    }

    /**
     * Applies queued changes on the render thread in a fixed order: single removals, remove-all,
     * additions, then layer moves.
     */
    private void applyPendingLayers() {

        // Each removed layer is taken out of the list before it is released, walking backwards so
        // removal by index stays valid.
        synchronized (removeLayers) { // 处理要删除的图层
            for (int i = removeLayers.size() - 1; i >= 0; i--) {
                Layer layer = removeLayers.get(i);
                removeLayerInternal(layer); // 先从layers里面移除
                layer.release();

                removeLayers.remove(i);
            }
            removeLayers.clear();

            if(removeAllPending){
                clearLayers();
                removeAllPending=false;
            }
        }

        // Queued layers create their GL resources here, on the render thread, before they join the
        // list.
        synchronized (addLayers) { // 处理需要添加的图层
            if (addLayers.size() > 0) {
                for (int i = 0; i < addLayers.size(); i++) {
                    Layer layer = addLayers.get(i);
                    layer.initLayer();       //在本线程中初始化
                    addLayer(layer);
                }
                addLayers.clear();
            }
        }

        // Moves apply in order back, front, then position change or swap; each request slot is
        // cleared after use.
        synchronized (layerOrderLock) {// 移动图层
            if (pendingBottomLayer != null) {
                sendLayerToBack(pendingBottomLayer);
                pendingBottomLayer = null;
            }
            if (pendingTopLayer != null) {
                raiseLayer(pendingTopLayer);
                pendingTopLayer = null;
            }
            if (pendingLayerChange != null) {
                moveLayer(pendingLayerChange);
                pendingLayerChange = null;
            }
        }

        // 是否显示: each layer follows its display time ranges when it draws (Layer.isVisibleAt)
    }

    /**
     * Releases queued and current layers after the loop has ended, each list walked from the end
     * so removal by index stays valid.
     */
    private void releaseAllLayers() { // 释放所有待添加、待删除和当前的图层

        if (addLayers.size() > 0) {
            for (int i = addLayers.size() - 1; i >= 0; i--) {
                addLayers.get(i).release();//直接释放图层
                addLayers.remove(i);
            }
            addLayers.clear();
        }
        if (removeLayers.size() > 0) {
            for (int i = removeLayers.size() - 1; i >= 0; i--) {
                removeLayers.get(i).release();//直接释放图层
                removeLayers.remove(i);
            }
            removeLayers.clear();
        }
        if (layers.size() > 0) {
            for (int i = layers.size() - 1; i >= 0; i--) {
                layers.get(i).release();//直接释放图层
                layers.remove(i);
            }
            layers.clear();
        }

    }


    /**
     * Callers clear frameReady before the action that leads to notifyFrame. With a started encoder
     * it waits in 5 s steps until notifyFrame,
     * returning early if stopping is set. Otherwise it waits once, for up to 5 s.
     */
    private void waitFrame() {
        synchronized (frameLock) {
            if(mEncoderStarted){
                // The loop re-checks frameReady after every 5 s timeout or spurious wakeup.
                while (frameReady == false ) {
                    try {
                        frameLock.wait(5000);
                        if(stopping)
                            return;
                    } catch (InterruptedException e) {
                        LSOLog.e("DrawPadCamera wait out.", e);
                    }
                }
            }else{
                try {
                    frameLock.wait(5000);
                } catch (InterruptedException e) {
                    LSOLog.e("DrawPadCamera wait out.", e);
                }
            }
        }
    }

    /**
     * Sets frameReady under the lock before notify, so a waiter that wakes sees it; only one
     * waiter is woken.
     */
    final void notifyFrame() {
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify();
        }
    }


    /**
     * Creates the layer at pad size; on the render thread it is initialized and added now,
     * otherwise it is queued and onAdded runs at once.
     */
    @Override
    public BitmapLayer addBitmapLayer(Bitmap bmp, LanSongFilter filter) {
        BitmapLayer layer = new BitmapLayer(bmp, padWidth, padHeight, filter, updateMode);
        if (isRenderThread()) {
            layer.initLayer();
            addLayer(layer);
        } else {
            synchronized (addLayers) {
                addLayers.add(layer);
            }
            layer.onAdded();
        }
        return layer;
    }

    /**
     * Returns null when the pad is not running; otherwise the same immediate-or-queued rule as the
     * other add methods.
     */
    @Override
    public CanvasLayer addCanvasLayer() {
        if (mRunning) {
            CanvasLayer layer = new CanvasLayer(padWidth, padHeight, null, updateMode);
            if (isRenderThread()) {
                layer.initLayer();
                addLayer(layer);
            } else {
                synchronized (addLayers) {
                    addLayers.add(layer);
                }
                layer.onAdded();
            }
            return layer;
        }
        return null;
    }

    /**
     * add  youer custem layer;
     * @param layer
     * @return
     */
    public boolean addCustemLayer(Layer layer) {
        // Always returns true; the layer is initialized on the render thread either now or at the
        // next pass.
        if (isRenderThread()) {
            layer.initLayer();
            addLayer(layer);
        } else {
            synchronized (addLayers) {
                addLayers.add(layer);
            }
            layer.onAdded();
        }
        return true;
    }

    /**
     * The source size is given separately from the pad size the layer is drawn into.
     */
    @Override
    public DataLayer addDataLayer(int width, int height) {
        DataLayer layer = new DataLayer(width, height, padWidth, padHeight, null, updateMode);
        if (isRenderThread()) {
            layer.initLayer();
            addLayer(layer);
        } else {
            synchronized (addLayers) {
                addLayers.add(layer);
            }
            layer.onAdded();
        }
        return layer;
    }


    /**
     * Returns null when the pad is not running.
     */
    public GifLayer addGifLayer(int gifResID) {
        if (mRunning) {
            GifLayer layer = new GifLayer(context, gifResID, padWidth, padHeight);
            if (isRenderThread()) {
                layer.initLayer();
                addLayer(layer);
            } else {
                synchronized (addLayers) {
                    addLayers.add(layer);
                }
                layer.onAdded();
            }
            return layer;
        }
        return null;
    }

    /**
     * Returns null when the pad is not running.
     */
    public GifLayer addGifLayer(String gifPath) {
        if (mRunning) {
            GifLayer layer = new GifLayer(gifPath, padWidth, padHeight);
            if (isRenderThread()) {
                layer.initLayer();
                addLayer(layer);
            } else {
                synchronized (addLayers) {
                    addLayers.add(layer);
                }
                layer.onAdded();
            }
            return layer;
        }
        return null;
    }

    /**
     * @param asset
     * @return
     */
    public MVLayer2 addMVLayer(LSOMVAsset2 asset) {
        // Exceptions while building the layer are caught, so any failure or a stopped pad yields
        // null with an error log.
        if (mRunning) {
            try {
                MVLayer2 layer = new MVLayer2(asset, padWidth, padHeight, updateMode);
                if (isRenderThread()) {
                    layer.initLayer();
                    addLayer(layer);
                } else {
                    synchronized (addLayers) {
                        addLayers.add(layer);
                    }
                    layer.onAdded();
                }
                return layer;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LSOLog.e("add MVLayer error!");
        return null;
    }

    /**
     * Created without source arguments and added whether or not the pad is running.
     */
    public VideoLayer addVideoLayer(int width, int height, LanSongFilter filter) {
        VideoLayer videoLayer = new VideoLayer(context, null, null, width, height, padWidth, padHeight, filter, updateMode);

        if (isRenderThread()) {
            videoLayer.initLayer();
            addLayer(videoLayer);
        } else {
            synchronized (addLayers) {
                addLayers.add(videoLayer);
            }
            videoLayer.onAdded();
        }
        return videoLayer;
    }

    /**
     * Returns null with an error log when the pad is not running.
     */
    public ViewLayer addViewLayer() {
        if (mRunning) {
            ViewLayer layer = new ViewLayer(padWidth, padHeight, null, updateMode);
            if (isRenderThread()) {
                layer.initLayer();
                addLayer(layer);
            } else {
                synchronized (addLayers) {
                    addLayers.add(layer);
                }
                layer.onAdded();
            }
            return layer;
        } else {
            LSOLog.e("DrawPad is not running . add ViewLayer error!");
            return null;
        }
    }

    /**
     * Takes effect at once on a running stretcher and microphone and is kept for the next
     * startEncoding.
     */
    public void adjustEncodeSpeed(float speed) {
        if (timeSync != null) {
            timeSync.setSpeed(speed);
        }
        if (micLine != null) {
            micLine.setSampleSpeed(speed);
        }
        encodeSpeed = speed;
    }


    /**
     * Only the last request before the next pass is applied.
     */
    public void bringToBack(Layer layer) {
        synchronized (layerOrderLock) {
            pendingBottomLayer = layer;
        }
    }

    /**
     * Only the last request before the next pass is applied.
     */
    public void bringToFront(Layer layer) {
        synchronized (layerOrderLock) {
            pendingTopLayer = layer;
        }
    }


    //更改图层顺序相关====
    private Object layerOrderLock = new Object();
    /**
     * These slots are written under layerOrderLock by callers and consumed by applyPendingLayers.
     */
    private Layer pendingBottomLayer = null;
    private Layer pendingTopLayer = null;
    private LayerMove pendingLayerChange = null;

    /**
     * Replaces any pending position change or swap that has not been applied yet.
     */
    public void changeLayerLayPosition(Layer layer, int position) {
        synchronized (layerOrderLock) {
            pendingLayerChange = new LayerMove(layer, position);
        }
    }

    /**
     * Clears mRunning so a running loop leaves at its next check.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if(mRunning){
            mRunning=false;
        }
        mRunning=false;
    }

    public AudioLine getAudioLine() {
        return audioLine;
    }

    public ExtCameraLayer getCameraLayer() {
        return cameraLayer;
    }

    public MicLine getMicLine() {
        return micLine;
    }

    /**
     * Returns the live audio line's path while it exists, otherwise the path kept when
     * stopEncoding stopped it.
     */
    public String getMusicRecordPath() {
        if (audioLine != null) {
            return audioLine.getRecordPath();
        } else {
            return musicRecordPath;
        }
    }

    /**
     * Coordinates are returned unchanged.
     */
    public float getTouchX(float x) {
        return x;
    }

    public float getTouchY(float y) {
        return y;
    }

    /**
     * True only from just before startDrawPad's signal until releaseDrawPad or loop exit.
     */
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Draws each layer with its transform prepared before and finished after.
     */
    @Override
    protected final void onDraw() {
        for (Layer layer : layers) {
            layer.prepareTransform();
            layer.drawLayer();
            layer.finishTransform();
        }
    }

    /**
     * Records the pause start in µs so resumeRecordDrawPad can add the gap to mPausedDuration.
     */
    @Override
    public void pauseRecordDrawPad() {
        super.pauseRecordDrawPad();
        if (musicRecorder != null) {
            musicRecorder.pause();
        }
        mPauseStartTime = System.currentTimeMillis() * 1000;
    }

    /**
     * Same as releaseDrawPad.
     */
    @Override
    public void release() {
        releaseDrawPad();
    }

    /**
     * 会完全结束这个drawpad层
     */
    @Override
    public void releaseDrawPad() {
        // Waits for an encoder start first, and clears keepMusicRecord so stopEncoding fully stops
        // the music.
        waitStartThread();
        keepMusicRecord=false;

        // frameReady is cleared before mRunning, so the loop's final notifyFrame wakes the
        // waitFrame below.
        if(mRunning){
            frameReady=false;
            mRunning=false;
            setOutFrameActive(false);
            waitStopThread();
            pauseRecordDrawPad();
            pauseRefreshDrawPad();
            waitFrame();
        }

        // Reset after the wait, whether or not the pad was running, then the camera is released.
        busy = false;
        mRunning=false;
        inSegment=false;
        CameraHelper.releaseCamera();
    }

    /**
     * Applied at the next pass, after any single removals queued alongside it.
     */
    @Override
    public void removeAllLayer() {
        synchronized (removeLayers) {
            removeAllPending=true;
        }
    }

    @Override
    public void removeLayer(Layer layer) {
        if (layer != null) {
            layer.markDeleted();
            synchronized (removeLayers) {
                // 添加到链表中
                removeLayers.add(layer);
            }
        }
    }

    /**
     * Paused at 10,000,000 µs and resumed at 12,500,000 adds 2,500,000 to mPausedDuration, so
     * audio-based timestamps do not jump.
     */
    @Override
    public void resumeRecordDrawPad() {
        super.resumeRecordDrawPad();
        if (musicRecorder != null) {
            musicRecorder.resume();
        }
        if (audioLine != null) {
            audioLine.resume();
        }
        long resumeTime = System.currentTimeMillis() * 1000;
        long duration = resumeTime - mPauseStartTime;
        mPausedDuration += duration; // keep paused state
    }

    /**
     * Any exception from the loop still wakes waiters and reports 1200.
     */
    @Override
    public void run() {  // drawPad 的主线程
        try {
            renderLoop();
        } catch (Exception e) {
            notifyFrame();
            e.printStackTrace();
            postCount(1200); // 线程运行有错误;
            LSOLog.e("DrawPad run is error!!!", e);
        }

    }

    /**
     * 开始分段录制
     */

    public void segmentStart() {
        // In a segment, encodeFrame writes straight to encodePath and the end of the loop skips
        // the merge.
        inSegment = true;

        // A stop still in progress is awaited before its state is reset.
        if(stopThreadRunning && stopThread!=null){
            LSOLog.w("WARNNING:: warting for yuvEncoder cancel...");
            waitStopThread();
        }
        // Each segment gets its own temporary output path, and the audio path of the previous one
        // is cleared.
        encodePath =FileUtils2.newTempFilePath();
        musicRecordPath=null;
        segmentStopRequested=false;
        if(timeSync!=null){
            timeSync.clearState();
        }
        lastTimestamp=-1;
        // With no encoder, recording is unpaused and a frame requested so the render loop spawns
        // the start helper.
        if(videoEncoder==null && mYUVFrameEncoder==null){
            setRecordPaused(false);
            frameRequested=true;
        }
    }

    /**
     * 停止分段，返回暂存的视频路径
     *
     * @return
     */
    public String segmentStop() {
        // Waits for a start, pauses recording, posts the stop request, releases the microphone,
        // then blocks in waitFrame before returning the segment path.
        waitStartThread();
        inSegment = true;
        setRecordPaused(true);
        if (videoEncoder == null || mYUVFrameEncoder == null) {
            return null;
        }
        // Without kept music, stopEncoding stops the audio line and records its file path.
        synchronized (segmentStopLock){
            if (audioLine != null) {
                keepMusicRecord=false;
            }
            frameReady=false;
            segmentStopRequested = true;
        }
            synchronized (audioLock) {
                if (micLine != null) {
                    micLine.stop();
                    micLine.release();
                    micLine = null;
                }
            }
            // Returns after notifyFrame or the timeout, even if the stop helper is still running.
            waitFrame();
            return encodePath;
    }

    /**
     * 停止分段，返回暂存的视频路径
     *
     * @param keepBgMusic 是否保留背景音乐
     */
    public String segmentStop(boolean keepBgMusic) {
        // Like segmentStop, but returns the path without waiting; with an audio line, keepBgMusic
        // chooses pausing the music over stopping it.
        waitStartThread();
        setRecordPaused(true);
        inSegment = true;
        if (videoEncoder == null || mYUVFrameEncoder == null) {
            return null;
        }
        synchronized (audioLock) {
            if (micLine != null) {
                micLine.stop();
                micLine.release();
                micLine = null;
            }
        }
        // The microphone is released before the request is posted.
        synchronized (segmentStopLock){
            if(audioLine!=null){
                keepMusicRecord=keepBgMusic;
            }
            segmentStopRequested = true;
        }
        // Returned at once; the encoder may still be draining.
        return encodePath;
    }

    /**
     * 异步方式,停止分段的方法...
     */
    public void  segmentStopAsync(){

        // 1 先等待启动好了.
        if(startThreadRunning && startThread!=null){
            LSOLog.w("WARNNING: waiting yuvEncoder started");
            waitStartThread();
        }
        // 1
        inSegment = true;
        // Pausing first keeps the render loop from encoding while the stop is requested.
        setRecordPaused(true);

        if (videoEncoder == null || mYUVFrameEncoder == null) {
            return;
        }
        // Same request as segmentStop but without waiting or returning a path; background music is
        // not kept.
        synchronized (segmentStopLock){
            if (audioLine != null) {
                keepMusicRecord=false;
            }
            segmentStopRequested = true;
        }
        synchronized (audioLock) {
            if (micLine != null) {
                micLine.stop();
                micLine.release();
                micLine = null;
            }
        }
    }
    /**
     * 异步方式,停止分段的方法...
     * @param  keepBgMusic  是否保留背景音乐.
     */
    public void  segmentStopAsync(boolean keepBgMusic){
        // Like segmentStopAsync, with keepBgMusic deciding whether the music player is paused or
        // stopped when an audio line exists.
        waitStartThread();

        // 1
        setRecordPaused(true);
        inSegment = true;
        if (videoEncoder == null || mYUVFrameEncoder == null) {
            return;
        }
        synchronized (audioLock) {
            if (micLine != null) {
                micLine.stop();
                micLine.release();
                micLine = null;
            }
        }
        synchronized (segmentStopLock){
            if(audioLine!=null){
                keepMusicRecord=keepBgMusic;
            }
            segmentStopRequested = true;
        }
        return ;
    }

    // 录音控制相关====
    public void setAudioVolume(float value) {
        // Stored for the next startEncoding and applied at once to an existing microphone.
        audioVolume = value;
        if (micLine != null) {
            micLine.setVolume(audioVolume);
        }
    }

    /**
     * Used only when renderLoop builds its own camera layer, so it must be set before
     * startDrawPad.
     */
    public void setCameraParam(boolean cameraFacing, LanSongFilter  filter) {
        this.cameraFacing=cameraFacing;
        this.cameraFilter=filter;
    }
    /**
     * Only the Surface is kept; the View is not used.
     */
    public void setDisplaySurface(View view, Surface surface) {
        this.previewSurface = surface;
    }

    /**
     * Read by encodeFrame when the encoder is configured.
     */
    private boolean editMode=false;

    @Override
    public void setEditModeVideo(boolean editMode) {
        this.editMode =editMode;
    }
    /**
     * Enabling drops any external audio line; in every case the old microphone is released and a
     * new one returned.
     */
    public MicLine   setRecordMic(boolean value){
        micRecordEnabled = value;
        if(micRecordEnabled ){
            if(audioLine!=null){
                audioLine.release();
                audioLine=null;
            }
        }
        if(micLine!=null){
            micLine.release();
            micLine=null;
        }
        micLine=new MicLine();
        return  micLine;
    }

    /**
     * 设置录制扩展的pcm
     *
     * @param enable
     * @param channel
     * @param sampleRate
     * @param bitRate
     */
    public AudioLine setRecordExtraPcm(boolean enable, int channel, int sampleRate, int bitRate) {
        // Passing false returns null and leaves the current audio setup as it is.
        if (enable) {
            // Turns off the microphone and replaces any audio line with one built from the given
            // format.
            synchronized (audioLock) {
                if (micRecordEnabled) {
                    micRecordEnabled = false;
                    if (micLine != null) {
                        micLine.release();
                        micLine = null;
                    }
                }
                if (audioLine != null) {
                    audioLine.release();
                    audioLine = null;
                }
                audioLine = new AudioLine(channel, sampleRate, bitRate);
                audioLine.prepare();
                return audioLine;
            }
        }
        return null;
    }

    /**
     * -1 means not yet known; the render loop then reads it from the audio line's start time.
     */
    private long mAudioStartTime = -1;
    private long mExtraAudioOffset = 0;//mp3的偏移时间,毫秒.
    /**
     * Total paused time in µs, subtracted from audio-based timestamps.
     */
    private long mPausedDuration = 0;
    /**
     * Wall-clock µs when recording was last paused.
     */
    private long mPauseStartTime = 0;

    /**
     * @param  file mp3文件路径.
     * @return
     */
    public AudioLine setRecordExtraMp3(String file) {
        // Offset 0 leaves any previous offset unchanged.
        return  setRecordExtraMp3(file,0);
    }
    /**
     * 设置录制时使用的mp3
     *
     * @param file      文件路径
     * @param videoUseMp3Duration  音频时间偏移,毫秒级别
     *                             为0,相当于无效
     */
    public AudioLine setRecordExtraMp3(String file,long videoUseMp3Duration) {
        // Only a file that parses and has audio is used; otherwise null.
        BoxMediaInfo info = new BoxMediaInfo(file);
        if (info.prepare() && info.hasAudio()) {
            synchronized (audioLock) {
                if (micRecordEnabled) {
                    micRecordEnabled = false;
                    if (micLine != null) {
                        micLine.release();
                        micLine = null;
                    }
                }
                // The first call builds the audio line from the file's channels, sample rate and
                // bitrate and starts its player; later calls keep the existing line and player.
                if (audioLine == null) {
                    audioLine = new AudioLine(info.aChannels, info.aSampleRate, info.aBitRate);
                    audioLine.prepare();
                    musicRecorder = new AudioPlayer3(file, audioLine);
                    musicRecorder.start();
                }
                // The offset is in ms; the render loop converts it when building timestamps.
                if (videoUseMp3Duration != 0) {
                    mExtraAudioOffset = videoUseMp3Duration;
                }
                return audioLine;
            }
        }
        return null;
    }

    /**
     * Reference time for the thread progress posted by drawFrame; 0 until the first frame.
     */
    private long lastFrameMs=0;
    /**
     * Guards frameRequested between the encode step and whatever sets it.
     */
    Object frameSync=new Object();
    /**
     * The encode step clears it after each attempt.
     */
    boolean frameRequested=false;

    /**
     * Ignored here; only an error is logged.
     */
    @Override
    public void setUpdateMode(DrawPadUpdateMode mode, int fps) {
        LSOLog.e("setUpdateMode is not used");
    }

    /**
     * 启动编辑预览
     */
    @Override
    public boolean startDrawPad() {
        // Starts the render thread only when not already running and waits for its signal; returns
        // the current startedOk either way.
        if(mRunning==false){
            setOutFrameActive(true);
            frameReady=false;
            new Thread(this).start();
            waitFrame();
        }
        return startedOk;
    }

    /**
     * 停止DrawPad
     */
    @Override
    public void stopDrawPad() {
        // Same as releaseDrawPad.
        releaseDrawPad();
    }

    /**
     * Last encoded presentation time; also drives preview layer times and output callbacks.
     */
    private long realTime=0;
    /**
     * Passed to the camera layer in renderLoop, so it must be set before startDrawPad.
     */
    private boolean fullScreen=false;

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    // 2 记录上一次的时间;
    private long lastTimestamp=-1;
    // 3 帧的间隔时间,毫秒
    private long frameDelayed=40;

    /**
     * Replaces any pending position change, which is applied at the next pass.
     */
    public void swapTwoLayerPosition(Layer layer, Layer secondLayer) {
        synchronized (layerOrderLock) {
            pendingLayerChange = new LayerMove(layer, secondLayer);
        }
    }
}
