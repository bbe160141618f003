/*
 * Renders a live preview of stacked layers (a video, MV video/alpha pairs, bitmaps and AE JSON
 * compositions) onto a caller-supplied Surface through EGL, on a thread of its own. Layers and
 * audio are added first. startDrawPad then starts run() and blocks on pauseLock until run signals
 * that setup either succeeded or failed. run sizes the canvas from the layers, picks a frame rate,
 * and builds one audio track: either the source file or a WAV exported from audioMixer, played by
 * audioPlayer. It then draws a new frame each time the audio position moves into the next frame
 * interval. stopDrawPad and cancelDrawPad clear running and wait for the same signal, which run
 * gives after teardown.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import com.lansosdk.LanSongAe.LSOAeDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * run() is only meant to run on the thread started by startDrawPad; every other public method is
 * called from the caller's thread.
 */
public class DrawPadAePreviewRunnable extends DrawPad implements Runnable {
    /**
     * Holds every added layer; each frame draws them in the order they were added.
     */
    private ArrayList aeLayers;
    private int videoWidth = 0;//mv的视频或aeJson的大小.
    private int videoHeight = 0;
    /**
     * 图层解码时间为0时按帧递增.
     */
    private long frameCount = 0;
    private int frameRate = 0;
    private long durationUs = 0;
    /**
     * Microseconds per frame. addAeLayer sets it first, and run replaces it with 1000000 /
     * frameRate, e.g. 40000 at 25 fps.
     */
    private long frameIntervalUs = 60000L;

    private EglWindowSurface encoder;
    private EglCore eglCore;
    private Surface surface = null;

    /**
     * Used for the start/stop handshake between the caller thread (waitForSignal) and the render
     * thread (signal).
     */
    final Object pauseLock = new Object();  // Condition variable
    volatile boolean signaled = false;

    private Context context3 = null;
    private final Object frameLock = new Object();
    private AudioPlayer2 audioPlayer;
    private AudioPadSession audioMixer;
    private AEVideoLayer videoLayer;
    private String audioPath = null;
    private long startTimeMillis = 0;

    private boolean audioLayerAdded=false;

    /**
     * -1 means no frame has been drawn yet, so the first pass of the loop draws frame 0 without
     * checking the audio position.
     */
    private long lastFrameTime = -1;
    private int currentFrame = 0;
    private float bgRed = 0.0f;
    private float bgGreen = 0.0f;
    private float bgBlue = 0.0f;

    /**
     * Each frame is cleared to this color with alpha 0 before the layers are drawn.
     */
    public void setbackgroundColor(float r, float g, float b) {
        bgRed = r;
        bgGreen = g;
        bgBlue = b;
    }

    private boolean hasMvLayer=false;
    private boolean hasJsonLayer=false;


    public DrawPadAePreviewRunnable(Context context) {
        super(context);
        context3 = context;
        aeLayers = new ArrayList();
        audioPlayer = new AudioPlayer2(context3);
        audioMixer = new AudioPadSession();
    }

    public void setSurface(Surface s) {
        surface = s;
    }

    private boolean started = false;

    /**
     * run sets this to true once setup is done; stop and cancel set it to false, which ends the
     * render loop.
     */
    boolean running = false;
    boolean cancelled = false;
    String exportPath;

    /**
     * 启动绘制动画和video
     * 如果没有surface  则不启动.
     *
     * @return
     */
    @Override
    public boolean startDrawPad() {
        // When already running, no second thread is started and the previous started value is
        // returned.
        if (!running) {
            signaled = false;
            new Thread(this).start();
            // Blocks until run signals, either after successful setup (started true) or on an
            // early exit (started false).
            waitForSignal();
        }
        return started;
    }

    @Override
    public void stopDrawPad() {
        releaseDrawPad();
    }

    @Override
    public void releaseDrawPad() {
        // Clearing running ends the render loop; the wait returns only after run has torn down EGL
        // and audio and signalled.
        if (running) {
            signaled = false;
            running = false;
            waitForSignal();
        }
        FileUtils2.deleteFile(exportPath);
        running = false;
    }

    public void cancelDrawPad() {
        if (running) {
            signaled = false;
            running = false;
            // With cancelled set, run skips postStop when it ends.
            cancelled = true;
            waitForSignal();
        }
        FileUtils2.deleteFile(exportPath);
        running = false;
    }

    OnDrawPadCancelAsyncListener cancelListener;

    /**
     * 异步的场景下,比如UI线程, 等待Runnable退出,防止卡住
     *
     * @param listener
     */
    public void cancelWithAsync(OnDrawPadCancelAsyncListener listener) {
        cancelListener = listener;
        if (running) {
            signaled = false;
            // The cancel work runs on a new thread built with this instance, so the calling thread
            // returns at once; the listener is kept in cancelListener.
            new Thread(new DrawPadAePreviewCancelRunnable(this)).start();
        }
    }

    /**
     * The callers clear signaled before they start or stop the render thread, so only a signal()
     * that comes after that ends the wait. Interrupts are ignored and the wait goes on.
     */
    private void waitForSignal() {
        synchronized (pauseLock) {
            while (!signaled) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Setting signaled before notify lets a waiter that has not yet reached wait() still pass the
     * while check.
     */
    private void signal() {
        synchronized (pauseLock) {
            signaled = true;
            pauseLock.notify();
        }
    }


    /**
     * In microseconds. A video layer always overwrites it; MV and AE layers set it only while it
     * is still 0.
     */
    public long getDurationUS() {
        return durationUs;
    }


    /**
     * Only stores the size. run applies it to the base class, and if both values are nonzero it
     * skips taking the size from the layers.
     */
    @Override
    public void updateDrawPadSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;

    }

    /**
     * 增加一个视频图层
     *
     * @param videoPath 视频的路径
     * @return
     */
    public AEVideoLayer addVideoLayer(String videoPath) throws IOException {
        // The canvas size and duration come from this video, e.g. vDuration 3.5 s gives durationUs
        // 3500000.
        BoxMediaInfo info = new BoxMediaInfo(videoPath);

        if (info.prepare()) {
            try {
                videoWidth = info.getWidth();
                videoHeight = info.getHeight();
                videoLayer = new AEVideoLayer(info, videoWidth, videoHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
                aeLayers.add(videoLayer);

                durationUs = (long) (info.vDuration * 1000000f);
                if (info.hasAudio()) {
                    // The video's own audio goes into the mixer, and audioPath points to the file
                    // so it can be played directly.
                    audioMixer.addLayerFromPath(videoPath);
                    audioPath = videoPath;
                }
            } catch (Exception e) {
                // Any failure while building the layer is rethrown as IOException naming the path.
                throw new IOException("input File error. please MediaInfo.checkFileReturnString(xxx):" + videoPath);
            }
        } else {
            throw new IOException("input File error. please MediaInfo.checkFileReturnString(xxx):" + videoPath);
        }


        return videoLayer;
    }

    /**
     * 增加一个mv图层.
     *
     * @param mV
     * @param mA
     * @return
     */

    public AEMVLayer addMVLayer(String mV, String mA) {
        BoxMediaInfo infoVideo = new BoxMediaInfo(mV);
        BoxMediaInfo infoAipha = new BoxMediaInfo(mA);
        // Accepted only before start and only when both files prepare; otherwise a warning is
        // logged and null is returned.
        if (infoVideo.prepare() && infoAipha.prepare() && (running == false)) {

            AEMVLayer oneLayer = new AEMVLayer(
                    infoVideo, infoAipha);
            aeLayers.add(oneLayer);
            hasMvLayer=true;

            // Audio from mV is preferred. The alpha file's audio is used only when mV has none,
            // and in that case audioPath stays unset, so its sound can only reach playback through
            // the mixer export.
            if (infoVideo.hasAudio()) {
                audioMixer.addLayerFromPath(mV);
                audioPath = mV;
            }else{
                if (infoAipha.hasAudio()) {
                    audioMixer.addLayerFromPath(mA);
                }
            }

            if(durationUs==0){
                durationUs=(long)(infoVideo.vDuration * 1000000f);
            }

            return oneLayer;
        }
        LSOLog.w("drawPadAePreview  add mvLayer  error");
        return null;
    }


    /**
     * 增加一个比特位图图层
     *
     * @param bitmap
     * @return
     */
    public BitmapLayer addBitmapLayer(Bitmap bitmap)
    {
        // A null or zero-sized bitmap is rejected with null; unlike MV and AE layers, this method
        // does not check running.
        if(bitmap!=null && bitmap.getWidth()>0 && bitmap.getHeight()>0)
        {
            BitmapLayer layer= new BitmapLayer(bitmap);
            aeLayers.add(layer);
            return layer;
        }else{
            return null;
        }
    }

    /**
     * 增加一个AE JSON图层
     */
    public AEJsonLayer addAeLayer(LSOAeDrawable drawable){
        // Returns null while running, for a null drawable, or when the drawable has no
        // composition.
        if(!running && drawable!=null){
            if(drawable.getComposition().getComposition()!=null){
                if(durationUs==0){
                    // Converts milliseconds to microseconds, e.g. 2000 ms gives 2000000.
                    durationUs=drawable.getComposition().getDurationMs()*1000L;
                }
                AEJsonLayer aeLayer=new AEJsonLayer(drawable.getComposition(),
                        drawable.getComposition().getComposition().getWidth(),drawable.getComposition().getComposition().getHeight());

                // e.g. 30 fps gives 33333 µs. run recomputes this value before drawing.
                this.frameIntervalUs=(long)(1000000f / drawable.getFrameRate());
                hasJsonLayer=true;
                aeLayers.add(aeLayer);
                return aeLayer;
            }
        }
        return null;
    }


    public void setPlayerVolume(float v) {
        if (audioPlayer != null) {
            audioPlayer.setVolume(v);
        }
    }

    /**
     * 获取当前正在绘制的帧数,
     *
     * @return
     */
    public int getCurrentFrame() {
        // currentFrame is the frame number derived from the audio position in run; it starts at 0.
        synchronized (frameLock) {
            return currentFrame;
        }
    }

    /**
     * Decodes the next frame of each MV layer, then refreshes the transform and texture of every
     * layer. The returned time is the one from the last MV layer in the list, or -1 when there is
     * no MV layer.
     */
    private long updateLayerIndexes() {
        long timeUs = -1;
        for (Iterator i = aeLayers.iterator(); i.hasNext(); ) {
            Layer layer = (Layer) i.next();
            if(layer instanceof AEMVLayer){
                timeUs = ((AEMVLayer) layer).decodeFrame();
            }

            layer.prepareTransform();
            layer.updateTexture();
        }
        if (timeUs == 0) {
            // When the decoder reports 0, a time is built from a frame counter instead. At
            // frameRate 0 it falls back to 25, so frame 10 gives 10 * 1000000 / 25 = 400000 µs.
            timeUs = frameCount *1000000l / ((frameRate > 0) ? frameRate : 25);
            frameCount++;
        }
        return timeUs;
    }



    public boolean isRunning(){
        return running;
    }

    @Override
    public void run() {
        // Every early exit sets started to false and signals, so startDrawPad returns false
        // instead of blocking.
        if (aeLayers.size() == 0) {
            started = false;
            signal();
            return;
        }
        if (surface == null || !surface.isValid()) {
            started = false;
            signal();
            return;
        }

        // When no size is set, the last MV or AE JSON layer in the list decides it; bitmap layers
        // never do.
        if (videoWidth == 0 || videoHeight == 0) {
            for (Iterator i = aeLayers.iterator(); i.hasNext(); ) {
                Layer oneLayer = (Layer) i.next();
                if(oneLayer instanceof AEMVLayer){
                    Layer mvLayer=(AEMVLayer)oneLayer;
                    videoWidth = mvLayer.layerWidth;
                    videoHeight = mvLayer.layerHeight;
                }
                if(oneLayer instanceof AEJsonLayer){
                    AEJsonLayer jsonLayer=(AEJsonLayer)oneLayer;
                    videoWidth = jsonLayer.canvasWidth;
                    videoHeight = jsonLayer.canvasHeight;
                }
            }
        }

        // If no size could be found, e.g. only bitmap layers were added, the else branch at the
        // end signals failure.
        if (videoWidth != 0 && videoHeight != 0) {
            super.updateDrawPadSize(videoWidth, videoHeight);

            for (Layer layer : (ArrayList<Layer>) aeLayers) {
                layer.setPadSize(videoWidth, videoHeight);
            }

            // Frame-rate priority is video layer, then the first MV layer, then the first JSON
            // layer. The video rate is truncated, while the others are rounded, so 29.97 gives 29
            // for a video layer and 30 for an MV layer.
            if(videoLayer!=null){
                if(frameRate==0){
                    frameRate=(int)videoLayer.mediaInfo.vFrameRate;
                }
            }else if(hasMvLayer){
                for (Layer layer : (ArrayList<Layer>) aeLayers) {
                    if(layer instanceof AEMVLayer){
                        frameRate = (int) (((AEMVLayer) layer).mediaInfo.vFrameRate + 0.5f);
                        break;
                    }
                }
            }else if(hasJsonLayer){
                for (Layer layer : (ArrayList<Layer>) aeLayers) {
                    if(layer instanceof AEJsonLayer){
                        frameRate = (int) (((AEJsonLayer) layer).getDrawable().getComposition().getFrameRate() + 0.5f);
                        break;
                    }
                }
            }

            // With the 15 fps fallback, frameIntervalUs becomes 66666.
            if (frameRate == 0) {
                LSOLog.w("enc frame rate is 0; setting to 15");
                frameRate = 15;
            }
            this.frameIntervalUs =  ( 1000000 / frameRate);

            try {
                if (this.audioMixer != null) {
                    // When releaseResources() reports false, a layer of durationUs in seconds
                    // (e.g. 5000000 gives 5.0) is added first, the same step ensureAudioReady
                    // takes.
                    if(!audioMixer.releaseResources()){
                        audioMixer.addLayerWithDuration(durationUs/1000000f);
                    }
                    audioMixer.startProcessing();
                }
                cancelled = false;

                eglCore = new EglCore(1);

                if (surface != null) {
                    encoder = new EglWindowSurface(eglCore, surface);
                    // If the window surface cannot be created, the EGL core is released and the
                    // caller is released with started false.
                    started = encoder.createSurface();
                    if (!started) {
                        if (eglCore != null) {
                            eglCore.release();
                            eglCore = null;
                        }
                        signal();
                        return;
                    }
                }

                // The context must be current before the shader setup and initLayer below, which
                // use GL on this thread.
                encoder.makeCurrent();

                CompositionBridge.shaderStep3(this.videoWidth,this.videoHeight);
                CompositionBridge.shaderStep4();

                LayerShader.resetState();

                for (Layer layer : (ArrayList<Layer>) aeLayers) {
                    layer.initLayer();
                    // padWidth and padHeight come from the super.updateDrawPadSize call made
                    // earlier in run.
                    layer.setScaledValue(this.padWidth, this.padHeight);
                }

                this.startTimeMillis = System.currentTimeMillis();
                running = true;
                started = true;

                // If source audio exists and no audio layer was added through addAudioLayer, a WAV
                // is exported only when the mixer's current layer needsExport; otherwise the mixer
                // is dropped and the source file plays as is. In every other case the mixer output
                // is exported to a WAV.
                if (audioPath != null && audioLayerAdded==false) {
                    if (audioMixer != null) {
                        if (audioMixer.currentLayer.needsExport) {
                            exportPath = audioMixer.convertToWav();
                            audioMixer.release();
                            audioMixer = null;
                        } else {
                            audioMixer.release();
                            audioMixer = null;
                        }
                    }
                } else if (this.audioMixer != null){
                    exportPath = audioMixer.convertToWav();
                    audioMixer.release();
                    audioMixer = null;
                }
                running = true;
                // Setup is complete here, so the waiting startDrawPad returns true.
                signal();

                // The exported WAV takes precedence over the raw source path.
                if(exportPath!=null){
                    audioPlayer.setSource(exportPath);
                    this.audioPlayer.play();
                }else if(audioPath!=null) {
                    audioPlayer.setSource(audioPath);
                    this.audioPlayer.play();
                }

                // Each pass of the outer loop advances the layers one decoded frame. The inner
                // loop then polls until the audio reaches a new frame number, draws once, and
                // jumps back here through continue renderLoop.
                renderLoop:
                while (true) {
                    updateLayerIndexes();
                    boolean fadx = true;
                    // The inner loop ends on stop or cancel, when audio playback completes, or
                    // when the layer that defines the end is finished.
                    while (running
                            && !this.cancelled
                            && !this.audioPlayer.completed
                            ) {
                        boolean isEnd = false;
                        // The end is taken from the video layer if there is one, otherwise from
                        // the first JSON layer, and only when there is no JSON layer from the
                        // first MV layer.
                        if(videoLayer==null)
                        {
                            boolean hasJson = false;
                            for (Iterator i = aeLayers.iterator(); i.hasNext(); ) {
                                Layer oneLayer = (Layer) i.next();
                                if(oneLayer instanceof AEJsonLayer){
                                    isEnd = ((AEJsonLayer) oneLayer).isFinished();
                                    hasJson = true;
                                    break;
                                }
                            }
                            if (!hasJson) {
                                for (Iterator i = aeLayers.iterator(); i.hasNext(); ) {
                                    Layer oneLayer = (Layer) i.next();
                                    if(oneLayer instanceof AEMVLayer){
                                        isEnd = ((AEMVLayer) oneLayer).isFinished();
                                        break;
                                    }
                                }
                            }
                        }else{
                            isEnd=videoLayer.isFinished();
                        }
                        if (!isEnd) {
                            boolean flag = false;
                            // 按音频播放位置计算帧号, 帧号增加时才绘制新的一帧
                            if (lastFrameTime == -1) {
                                flag = true;
                                lastFrameTime = 0;

                            }else {
                                // The position is treated as milliseconds and converted to µs. For
                                // example, 1000 ms at a 40000 µs interval gives frame 25. A jump
                                // of several intervals skips straight to the new frame, and the
                                // frame number never goes down.
                                int pos = (int) (audioPlayer.getPosition() * 1000 / frameIntervalUs);
                                if (pos > currentFrame) {
                                    flag = true;
                                    currentFrame = pos;
                                }
                            }

                            if (flag && fadx) {
                                // The frame time comes from the frame number, not from the
                                // decoder: frame 25 at 40000 µs gives 1000000 µs.
                                long audioPlayerUs = (currentFrame  * frameIntervalUs);

                                // If the clear fails, the failure is reported through postCount
                                // and the layers are not drawn, but the buffer is still swapped.
                                if (!LayerShader.clearColor(bgRed, bgGreen, bgBlue, 0f, 3)) {
                                    postCount(1204);
                                } else {
                                    for (Iterator i = aeLayers.iterator(); i.hasNext(); ) {
                                        Layer oneLayer = (Layer) i.next();
                                        oneLayer.prepareTransform();
                                        oneLayer.updateFrame(audioPlayerUs); oneLayer.drawLayer();
                                    }
                                    LayerShader.endDraw();
                                    postRunTime(audioPlayerUs);
                                }
                                // The presentation time is in nanoseconds, hence the factor of
                                // 1000 on the microsecond value.
                                this.encoder.setPresentationTime(audioPlayerUs  * 1000);
                                this.encoder.swapBuffers();
                                fadx = false;
                            } else if (fadx) {
                                // Waits 1 ms between checks of the audio position until a new
                                // frame is due.
                                EncodeUtil.sleepMillis(1);
                            } else
                                continue renderLoop;
                        } else {
                            break;
                        }
                    }

                    break;
                }

                // Layers are released while the EGL context still exists; the window surface, the
                // base class and the EGL core follow, then the audio player.
                for (Layer layer : (ArrayList<Layer>) aeLayers) {
                    layer.release();
                }

                videoLayer=null;
                running = false;

                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
                super.release();

                if (eglCore != null) {
                    eglCore.release();
                    eglCore = null;
                }

                if (audioPlayer != null) {
                    audioPlayer.stop();
                    audioPlayer.release();
                    audioPlayer = null;
                }
                deleteTempFiles();

                // A cancelled run ends without the stop callback.
                if(!cancelled){
                    postStop();
                }
                // Signalling last means stop and cancel return only after all cleanup above is
                // done.
                signal();

            } catch (Exception e) {
                // On any setup or render error, the failure is reported and the shader state and
                // EGL are freed. Signalling keeps the waiting caller from blocking forever.
                LSOLog.e("DrawPadAePreview run is error!!!",e);
                postCount(1200);
                LayerShader.releaseState();
                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
                if (eglCore != null) {
                    eglCore.release();
                    eglCore = null;
                }
                running = false;
                started = false;
                signal();
                e.printStackTrace();
                return;
            }

        } else {
            // Reached when no canvas size could be found from the pad or the layers.
            started = false;
            signal();
        }

    }

    @Override
    public  void finalize()
    {
        release();
    }

    /**
     * Appends a whole audio file to the mix. Setting audioLayerAdded makes run export the mixed
     * WAV instead of playing the source file directly.
     */
    public AudioLayer addAudioLayer(String audioPath ) {
       if(ensureAudioReady()){
           audioLayerAdded=true;
           return audioMixer.appendAudioLayer(audioPath);
       }else{
           return null;
       }
    }

    public AudioLayer addAudioLayer(String audioPath,long startUs,long endUs,long loopDurationUs){
       if(ensureAudioReady()){
           // Clearing audioPath here means run always exports and plays the mix, with this trimmed
           // clip in it.
           this.audioPath=null;
           audioLayerAdded=true;
           return audioMixer.addTrimmedLayer(audioPath,startUs,endUs,loopDurationUs);
       }else{
           return null;
       }
    }

    public AudioLayer getAEAudioLayer()
    {
        // Returns the mixer's current layer only when releaseResources() reports true; otherwise
        // it returns null.
        if(audioMixer!=null ){
            if(audioMixer.releaseResources()){
                return audioMixer.currentLayer;
            }else{
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * 当用户需要加入自定义的audioLayer的时候,必须先
     * 创建session,然后在加入.
     *
     * @return
     */
    private boolean ensureAudioReady(){
        // Before any audio layer is added, a base layer covering durationUs must exist. That is
        // why a video, MV or AE layer has to be added first: with durationUs 0 this logs an error
        // and returns false.
        if(audioMixer!=null && audioMixer.releaseResources()==false){
            if(durationUs>0){
                audioMixer.addLayerWithDuration(durationUs/1000000f);
                return true;
            }else{
                LSOLog.e("please add AE export files first!!");
                return false;
            }
        }else{
            // Also returns true when releaseResources() already reports true, so no base layer is
            // added again.
            return true;
        }
    }

}
