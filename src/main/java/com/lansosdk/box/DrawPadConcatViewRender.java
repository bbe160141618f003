/*
 * Previews a timeline of layers on a Surface from a dedicated render thread. concatVideoLayer and
 * concatBitmapLayer place clips back to back by advancing a shared CursorTracker. Bitmap, canvas,
 * GIF and MV layers overlay given time ranges, and audio layers play through a separate track.
 * setup starts the thread, which builds EGL on the surface, sets up shaders and signals ready,
 * then keeps applying queued layer changes until startPreview clears previewPending.
 * runPreviewLoop then renders frames paced by a PlaybackClock2, or at a seek target, until cancel
 * or the clock finishes. cancel stops the loop and starts a DrawPadConcatViewCancelRunnable
 * thread, which updateDrawPadSize waits up to a second for.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;
import android.view.Surface;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrawPadConcatViewRender extends ListenerFeedback implements Runnable {
    private Context context;
    private boolean resumed;
    private LayerManager overlayTrack;
    private LayerManager2 audioTrack;
    private LayerManager concatTrack;
    /**
     * Guards the two handshakes: setup waits on it for ready, and waitForRenderDone waits on it
     * for renderDone.
     */
    final Object lock = new Object();
    volatile boolean renderDone = false;
    private volatile boolean ready = false;
    private boolean surfaceReady = false;
    private int counter = 0;
    private AtomicBoolean cancelFlag = new AtomicBoolean(false);
    private Surface surface = null;
    private int drawWidth;
    private int drawHeight;
    private boolean looping = true;
    private AtomicBoolean running = new AtomicBoolean(false);
    private   CursorTracker timelineClock;
    /**
     * 1,000,000 / 25 = 40,000 µs between rendered frames in normal playback.
     */
    private   long frameIntervalUs = 1000000 / 25; // 25fps
    private Thread renderThread;

    /**
     * While true, the render thread stays in its idle loop after setup, only applying queued layer
     * changes; startPreview clears it to begin playback.
     */
    private AtomicBoolean previewPending=new AtomicBoolean(true);
    private EglCore eglCore;
    private EglWindowSurface eglWindow;

    private long durationUs=0;
    private long drawPadDurationUs=0;
    /**
     * Clock time of the last rendered frame, used for pacing; seekToUs sets it to the seek target.
     */
    private long lastFrameUs=0;

    private PlaybackClock2 playbackClock;
    private AtomicBoolean seeking=new AtomicBoolean(false);
    private long  seekTargetUs=-1;
    private AtomicBoolean previewing=new AtomicBoolean(false);

    public DrawPadConcatViewRender(Context context) {
        this.context = context;
        timelineClock = new CursorTracker();
        concatTrack=new LayerManager();
        overlayTrack = new LayerManager();
        audioTrack=new LayerManager2();
    }

    private boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    /**
     * Duration is the concat cursor's end, replaced by drawPadDurationUs when that was set (the
     * setter only accepts values over one second). It is also copied into the base class before
     * the clock is built.
     */
    private boolean runPreviewLoop() {
          
        previewing.set(true);
        durationUs = timelineClock.getCursor(); 
        if (drawPadDurationUs > 0) {
            durationUs = drawPadDurationUs ;
        }
         super.durationUs=durationUs;

        playbackClock = new PlaybackClock2();
        playbackClock.setDuration(durationUs);
        playbackClock.setLoop(looping);
        previewing.set(true);

        //找出结束时间最晚的一个.
        if(concatTrack!=null && concatTrack.getLayers().size()>0){
            VideoConcatLayer longLay=null;
            long longTime=0;
            for (Layer cl: (ArrayList<Layer>) concatTrack.layers){
                if(cl instanceof  VideoConcatLayer){
                    VideoConcatLayer concatLayer=(VideoConcatLayer)cl;
                    if(concatLayer.endTimeUs>longTime){
                        longTime=concatLayer.endTimeUs;
                        longLay=concatLayer;
                    }
                }
            }
            if(longLay!=null){
                longLay.resetEndTime();
            }

        }

        previewing.set(true);
        running.set(true);
        boolean wasSeeking = false;
        long submittedPts = -1;
        // Ends on cancel or when the clock reports finished; the layers and EGL are then destroyed
        // on this thread.
        while (!cancelFlag.get()) {
            if (playbackClock != null && playbackClock.finished.get()) 
                break;
             concatTrack.refreshLayers(); 
            overlayTrack.refreshLayers();
            // On entering seek mode, all layers are enabled and audio is paused once. A target is
            // drawn only when it differs from the last submitted one; otherwise the loop sleeps 4
            // ms, so a held position is drawn once.
            if(seeking.get()){
                if(wasSeeking==false){
                    concatTrack.setAllEnabled(true);
                    overlayTrack.setAllEnabled(true);
                    audioTrack.applyPaused(true);
                    wasSeeking=true;
                }
                long targetUs = seekTargetUs;
                if(submittedPts != targetUs){
                    renderFrameAt(targetUs);
                    submittedPts = targetUs; 
  
                }else{
                    EncodeUtil.sleepMillis(4);
                }
                
            }else {
                boolean shouldRender = false;
                if (playbackClock != null) {
                    long pts = playbackClock.getTime();
                    // With lastFrameUs at 1,000,000, the next frame is drawn once the clock passes
                    // 1,040,000. The time is read again for lastFrameUs, so it can be slightly
                    // later than pts.
                    if (pts == 0 || pts > lastFrameUs + frameIntervalUs) {
                        lastFrameUs = playbackClock.getTime();
                        shouldRender = true;
                    }
                }
                if (shouldRender) {
                    // The first frame after a seek ends restores the layer and audio flags that
                    // seek mode changed.
                    if (wasSeeking) {
                        concatTrack.setAllEnabled(false);
                        overlayTrack.setAllEnabled(false);
                        audioTrack.applyPaused(false);
                        wasSeeking = false;
                    }

                    renderFrameAt(lastFrameUs);
                } else {
                    // Between frames the queued layer and audio changes are applied, then the loop
                    // sleeps 5 ms.
                    resumed = false; 
                    concatTrack.processPending();
                    overlayTrack.processPending();
                    audioTrack.flushPending();
                    EncodeUtil.sleepMillis(5);
                }
            }
        }
        previewing.set(false);
        destroyLayersAndEgl();

        return true;
    }

    private void destroyLayersAndEgl() {
        overlayTrack.destroyLayers();
        concatTrack.destroyLayers();
        audioTrack.releaseAll();
        if (eglWindow != null) {
            eglWindow.release();
            eglWindow = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    /**
     * When beginFrame fails, error 1204 is posted and nothing is drawn or swapped. At time 0, for
     * example after a loop wrap, the layers and audio restart. Presentation time converts µs to ns
     * by multiplying by 1000.
     */
    private void renderFrameAt(long timeUs) {
        if (!LayerShader.beginFrame(bgRed, bgGreen, bgBlue, bgAlpha, 3)) {
            postError(1204);
            return;
        }

        postFrameUpdate(timeUs);
        postProgress(timeUs);

         concatTrack.setTime(timeUs); 
        overlayTrack.setTime(timeUs);

        if (timeUs == 0) {
             concatTrack.startLayers();
            overlayTrack.startLayers();
            audioTrack.resetAll();
        }

        concatTrack.advanceFrame(timeUs);
        overlayTrack.advanceFrame(timeUs);
        concatTrack.renderLayers();
        overlayTrack.renderLayers();

        audioTrack.processTime(timeUs);

        LayerShader.endFrame();

        eglWindow.setPresentationTime(timeUs * 1000);
        eglWindow.swapBuffers();
    }

    /**
     * cutEndUs is clamped to the asset length, and the layer occupies displayStart plus the cut
     * length. Start 2,000,000 with cut 1,000,000–4,000,000 gives 2,000,000–5,000,000. A null asset
     * returns null.
     */
    public AudioPreviewLayer addAudioLayer(LSOAudioAsset asset, long displayStartUs, long cutStartUs, long cutEndUs) {
        if (asset != null) {
            if (cutEndUs > asset.getDurationUs()) {
                cutEndUs = asset.getDurationUs();
            }
            AudioPreviewLayer audioLayer = new AudioPreviewLayer(asset.getAudioPath(), cutStartUs, cutEndUs);
            audioLayer.setTimelineRange(displayStartUs, cutEndUs - cutStartUs + displayStartUs);

            audioTrack.addLayer(audioLayer);
            return audioLayer;
        }
        return null;
    }

    /**
     * Layer size is the draw size at call time, so updateDrawPadSize must come first. initLayer
     * runs directly only on the render thread; from other threads the layer is queued, and the
     * render loops' processPending calls pick it up.
     */
    public BitmapLayer addBitmapLayer(LSOBitmapAsset overlay, long displayStartUs, long displayEndUs) {
        if (overlay != null) {
            BitmapLayer overlayLayer = new BitmapLayer(overlay, drawWidth, drawHeight, null,
                    DrawPadUpdateMode.AUTO_FLUSH);

            if (isOnRenderThread()) {
                overlayLayer.initLayer();
                overlayTrack.addLayer(overlayLayer);
            } else {
                overlayTrack.queueLayer(overlayLayer);
                overlayLayer.onAdded();
            }
            overlayLayer.addDisplayTimeRange(displayStartUs, displayEndUs);
            return overlayLayer;
        } else {
            LSOLog.w("addBitmapLayer error byteBuffer is null");
        }
        return null;
    }

    /**
     * Same thread rule as addBitmapLayer, with no display range, so the layer's own default range
     * applies.
     */
    public CanvasLayer addCanvasLayer() {
        CanvasLayer avatarLayer = new CanvasLayer(drawWidth, drawHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
        if (isOnRenderThread()) {
            avatarLayer.initLayer();
            overlayTrack.addLayer(avatarLayer);
        } else {
            overlayTrack.queueLayer(avatarLayer);
            avatarLayer.onAdded();
        }
        return avatarLayer;
    }

    public GifLayer addGifLayer(LSOGifAsset overlay, long attachPointUs, long removePointUs) {
        GifLayer gifLayer = new GifLayer(overlay.filePath,drawWidth, drawHeight);
        if (isOnRenderThread() ) {
            gifLayer.initLayer();
            overlayTrack.addLayer(gifLayer);
        } else {
            overlayTrack.queueLayer(gifLayer);
            gifLayer.onAdded();
        }
        gifLayer.addDisplayTimeRange(attachPointUs, removePointUs);
        return gifLayer;
    }

    public GifLayer addGifLayer(String file, long attachPointUs, long removePointUs) {
        GifLayer gifLayer = new GifLayer(file, this.drawWidth, drawHeight);
        if (isOnRenderThread()) {
            gifLayer.initLayer();
            overlayTrack.addLayer(gifLayer);
        } else {
            overlayTrack.queueLayer(gifLayer);
            gifLayer.onAdded();
        }
        gifLayer.addDisplayTimeRange(attachPointUs, removePointUs);
        return gifLayer;
    }

    /**
     * Both paths must be non-null, or null is returned and nothing is added.
     */
    public MVCacheLayer addMVLayer(String colorPathName, String maskPathName, long attachPointUs, long removePointUs) {
        if (colorPathName != null && maskPathName != null) {
            MVCacheLayer mvLayer = new MVCacheLayer(colorPathName,maskPathName,drawWidth, drawHeight,DrawPadUpdateMode.AUTO_FLUSH);
            if (isOnRenderThread()) {
                mvLayer.initLayer();
                overlayTrack.addLayer(mvLayer);
            } else {
                overlayTrack.queueLayer(mvLayer);
                mvLayer.onAdded();
            }
            mvLayer.addDisplayTimeRange(attachPointUs, removePointUs);
            return mvLayer;
        }
        return null;
    }

    public MVLayer addMVLayer(LSOMVAsset asset , long attachPointUs, long removePointUs) {
        if (asset != null) {
            MVLayer mvLayer = new MVLayer(asset, this.drawWidth, this.drawHeight,DrawPadUpdateMode.AUTO_FLUSH);
            if (isOnRenderThread()) {
                mvLayer.initLayer();
                overlayTrack.addLayer(mvLayer);
            } else {
                overlayTrack.queueLayer(mvLayer);
                mvLayer.onAdded();
            }
            mvLayer.addDisplayTimeRange(attachPointUs, removePointUs);
            return mvLayer;
        }
        return null;
    }

    /**
     * Acts only while running. renderDone is cleared so waitForRenderDone blocks until run()
     * reaches markRenderDone. previewThread is static, so it is shared by all instances.
     */
    public void cancel() {
        if (running.get()) {
            renderDone = false;
            running.set(false);
            cancelFlag.set(true);
            previewThread=new Thread(new DrawPadConcatViewCancelRunnable(this));
            previewThread.start();
        }
    }

    /**
     * Always queued, never initialised here. The range starts at the value advanceCursor returns
     * and ends at the cursor afterwards, with zero overlap.
     */
    public BitmapLayer concatBitmapLayer(LSOBitmapAsset layer,long TotalTimeUs) {
        if (layer != null) {
            BitmapLayer overlayLayer = new BitmapLayer(layer, this.drawWidth,drawHeight,null,DrawPadUpdateMode.AUTO_FLUSH);
            concatTrack.queueLayer(overlayLayer);
            overlayLayer.onAdded();
            CursorTracker localCounter = timelineClock;
            long start = localCounter.advanceCursor(TotalTimeUs, 0);
            long end = localCounter.getCursor();
            overlayLayer.setDisplayTimeRange(start,end);
            return overlayLayer;
        } else {
            LSOLog.w("addBitmapLayer error byteBuffer is null");
        }
        return null;
    }

    /**
     * A null cutInfo means default cut options. The cut length comes from the asset duration and
     * the cut points, and is passed to advanceCursor together with overLapTimeUS to get the start;
     * the end is the cursor afterwards.
     */
    public VideoConcatLayer concatVideoLayer(LSOVideoAssetOld concatAssets, final LSOVideoOption2 cutInfo) {
        if (concatAssets != null) {
            final  LSOVideoOption2 cutLocal;
            if(cutInfo==null){
                cutLocal=   new LSOVideoOption2();
            }else{
                cutLocal=cutInfo;
            }

            VideoConcatLayer videoLayer = new VideoConcatLayer(context,concatAssets, cutLocal,this.drawWidth, drawHeight);
            concatTrack.queueLayer(videoLayer);
            videoLayer.onAdded();
            
            long cutUs = EncodeUtil.subtractClamped(concatAssets.getDurationUs(), cutLocal.cutStartUS, cutLocal.cutEndUS);
  
            long start = timelineClock.advanceCursor(cutUs, cutLocal.overLapTimeUS);
            long end = timelineClock.getCursor();

            videoLayer.setTimeRange(start,end);
            return videoLayer;
        } else {
            LSOLog.w("concatVideoLayer error asset is null");
            return null;
        }
    }

    /**
     * Garbage collection leads to cancel() through release().
     */
    @Override
    public void finalize() {
        this.release();
    }

    public long getDurationUs(){
        return durationUs;
    }
    public boolean isPreviewing(){
        return previewing.get();
    }
    public boolean isRunning() {
        return running.get();
    }

    /**
     * Has effect only once runPreviewLoop has created the clock; before that it does nothing.
     */
    public void pausePreview() {
        if (playbackClock != null) {
            previewing.set(false);
            playbackClock.setPaused(true);
            concatTrack.prepareLayers(true);
            overlayTrack.prepareLayers(true);
            audioTrack.setPaused(true);
        }
    }

    @Override
    public void release() {
        this.cancel();
    }
    public void removeALLAudioLayer() {
        if (this.audioTrack != null) {
            this.audioTrack.requestRelease();
        }
    }

    public void removeAllLayers() {
        if (this.overlayTrack != null) {
            this.overlayTrack.requestClear();
        }
        if (this.concatTrack != null) {
            this.concatTrack.requestClear();
        }
    }

    public void removeAudioLayer(AudioPreviewLayer layer) {
        if (layer != null) {
            this.audioTrack.removeLayer(layer);
        }
    }

    /**
     * The layer is queued for removal from both tracks, since it may belong to either one.
     */
    public void removeLayer(Layer layer) {
        if (layer != null) { 
            this.overlayTrack.queueRemove(layer);
            this.concatTrack.queueRemove(layer);
        }
    }

    public void resumePreview() {
        if (playbackClock != null) {
            previewing.set(true);
            playbackClock.setPaused(false);
            concatTrack.prepareLayers(false);
            overlayTrack.prepareLayers(false);
            audioTrack.setPaused(false);
            resumed=true;
        }
    }

    @Override
    public void run() {
        try {
            EncodeUtil.logRunning(this.getClass().getName());
            eglCore = new EglCore(1);

            if (surface != null) {
                eglWindow = new EglWindowSurface(eglCore, surface);
                this.surfaceReady = eglWindow.createSurface();
                if (!surfaceReady) {
                    if (eglCore != null) {
                        eglCore.release();
                        eglCore = null;
                    }
                    LSOLog.e("DrawPadConcatViewRender build window surface error.");
                    throw new Exception("DrawPadConcatViewRender build window surface error.");
                }
            }
            // Needs setSurface before setup. With no surface, eglWindow is null, this call throws,
            // and the catch path reports failure.
            eglWindow.makeCurrent();
            renderThread = Thread.currentThread();

            CompositionBridge.shaderStep3(drawWidth, drawHeight);
            GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
            GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);

            LayerShader.setupShaders();

            surfaceReady = true;
            // Frees setup, which then returns surfaceReady as true.
            this.markReady();
            while (previewPending.get() && running.get() && !cancelFlag.get()) {
                concatTrack.updateLayerState();
                concatTrack.processPending();
                overlayTrack.updateLayerState();
                overlayTrack.processPending();
                audioTrack.flushPending();
                EncodeUtil.sleepMillis(5); 
            }
            // One more pass after the idle loop, so changes queued just before startPreview are
            // applied before the first frame.
            EncodeUtil.sleepMillis(5);
            if (running.get() && !cancelFlag.get()) {
                concatTrack.updateLayerState();
                concatTrack.processPending();
                overlayTrack.updateLayerState();
                overlayTrack.processPending();
                audioTrack.flushPending();
            }
            // When cancelled before preview, the layers and EGL are released here instead of by
            // runPreviewLoop.
            if (!cancelFlag.get()) {
                runPreviewLoop();
            } else {
                destroyLayersAndEgl();
            }
            postStop();
            EncodeUtil.logAlreadyCompleted("DrawPadConcatView render completed...");
            // renderDone is marked before completion is posted; completion is skipped on cancel.
            this.markRenderDone();
            if (!cancelFlag.get()) {
                postCompleted((String) null);
            }
        } catch (Exception e) {
            LSOLog.e("DrawPad ConcatRender run is error!!!", e);
            postError(1200);
            LayerShader.releaseShaders();

            if (eglWindow != null) {
                eglWindow.release();
                eglWindow = null;
            }

            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }

            postStop();
            surfaceReady = false;
            this.markReady();
            e.printStackTrace();
        }
    }

    /**
     * Puts the render loop in seek mode; only setSeekMode(false) clears it. The clock and audio
     * jump to posUs, and pacing restarts from there.
     */
    public void seekToUs(long posUs) {
        seeking.set(true);
        previewing.set(false);
        seekTargetUs = posUs;
        if (playbackClock != null) {
            playbackClock.seekTo(posUs);
            audioTrack.updateTime(posUs);
        }
        lastFrameUs = seekTargetUs; 
    }

    /**
     * Values of 1,000,000 µs or less are ignored, so the concat cursor's end is used instead.
     */
    public void setDrawPadDurationUs(long durationUs) {
        if (durationUs > 1000000) {
            this.drawPadDurationUs = durationUs;
        }
    }
    public void setPreviewLooping(boolean loop) {
        looping = loop;
    }

    public void setSeekMode(boolean loop) {
        seeking.set(loop);
        previewing.set(!loop);
    }
    
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Returns false without starting anything when already running. Otherwise it blocks until the
     * thread reports EGL setup and returns its result.
     */
    public boolean setup() {
        if(!running.get()){
            previewPending.set(true);
            running.set(true);
            this.ready = false;
            new Thread(this).start();
            waitForReady();
            return surfaceReady;
        }
        return false;
    }

    /**
     * Leaves the idle loop only for a valid surface and returns whether EGL setup succeeded.
     */
    public boolean startPreview() {
        if(surface!=null && surface.isValid()){
            previewPending.set(false);
            return surfaceReady; 
        }
        return false;
    }


    private void waitForReady() {
        synchronized (lock) {
            while (!ready) {
                try {
                    // Waits in 200 ms slices and ignores interrupts, until markReady sets ready.
                    lock.wait(200); 
                } catch (InterruptedException psed) { 
                }
            }
        }
    }

    /**
     * 等待渲染线程结束, 每200ms检查一次.
     */
    void waitForRenderDone() {
        // cancel() clears the flag before stopping the thread; it is cleared again after
        // waiting. It checks every 200 ms.
        synchronized (lock) {
            while (!renderDone) {
                try {
                    lock.wait(200);
                } catch (InterruptedException ie) {
                }
            }
        }
        renderDone = false;
    }

    private void markReady() {
        synchronized (lock) {
            ready = true;
            lock.notify();
        }
    }

    private void markRenderDone() {
        synchronized (lock) {
            renderDone = true;
            lock.notify();

        }
    }
    static Thread previewThread;
    /**
     * Waits up to one second for the last cancel thread, then clears the static reference. The new
     * size applies only to layers created afterwards.
     */
    public void updateDrawPadSize(int drawWidth,int drawHeight){
        if(DrawPadConcatViewRender.previewThread!=null){
            try {
                DrawPadConcatViewRender.previewThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            DrawPadConcatViewRender.previewThread=null;
        }
        this.drawWidth=drawWidth;
        this.drawHeight=drawHeight;
    }

}
