/*
 * Runs a layered composition on its own render thread and either previews it on a window Surface
 * or exports it to a video file. setup() starts run(), which builds the EGL context and then idles
 * until prepareAsync() advances the state; it then loads the background, MV and per-image dynamic
 * layers and alternates between the preview and export loops until cancelled. Caller threads only
 * flip the atomic flags and the state integer (pause, resume, seek, start preview or export,
 * cancel), and the render thread reads them on each iteration, so all GL work stays on one thread.
 * setSurface() must come before setup(), and addSecondLayer() before prepareAsync(), because run()
 * and loadLayers() read those fields once.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;
import android.view.Surface;

import com.lansosdk.aex.LSOAexDrawable;
import com.lansosdk.aex.model.AexImageLayer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class LSOAexCompositionRunnable extends LSOCompositionFeedback implements Runnable {

    /**
     * Monitor for the started and runFinished handshakes between caller threads and the render
     * thread.
     */
    final Object lock = new Object();
    /**
     * Static, so it is shared by every instance; it holds the thread running the cancel task,
     * which updateDrawPadSize joins before changing the size.
     */
    static Thread renderThread;
    /**
     * Set by signalFinished at the end of a normal run; awaitFinished polls it.
     */
    volatile boolean runFinished = false;

    private Context context = null;

    private EglCore eglCore = null;
    private int drawPadWidth;
    private int drawPadHeight;

    /**
     * Volatile because awaitStarted reads it in a loop. It becomes true both after a successful GL
     * setup and in run's catch block, so a failing run never leaves setup() blocked.
     */
    private volatile boolean started = false;
    private boolean prepared = false;

    private AtomicBoolean paused = new AtomicBoolean(false);
    // 601 idle, 602 thread starting, 603 ready, 604 prepare requested, 605 prepared, 606 previewing
    private AtomicInteger state = new AtomicInteger(601);

    /**
     * Checked by every render loop and set by cancel() or by a failed background draw. run()
     * resets it to false at teardown so the instance can be set up again.
     */
    AtomicBoolean cancelled = new AtomicBoolean(false);
    private AtomicBoolean hasSurface = new AtomicBoolean(false);

    private EglWindowSurface eglSurface;
    private Surface surface = null;
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean previewLooping = true;

    /**
     * Minimum advance of timeline time before the preview draws a new frame: 25 fps gives 40000
     * us. addSecondLayer replaces it from the drawable's frame rate, for example 30 fps gives
     * 33333 us.
     */
    private long frameIntervalUs = (long) (1000000.0f / 25);
    /**
     * Used only by the export encoder, which also falls back to 25 when this is 0.
     */
    private int frameRate = 25;
    /**
     * Encoder bitrate, 3 * 1024 * 1024 = 3145728.
     */
    private int bitrate = 3 * 1024 * 1024;

    private long durationUs;
    private int frameCount;

    private VideoDecodeLayer backgroundLayer;
    private MvVideoLayer mvLayer;

    /**
     * Filled by loadLayers with one AeDynamicLayer per image-layer config and emptied at teardown.
     */
    private ArrayList videoLayers = new ArrayList<AeDynamicLayer>();
    /**
     * Image-layer configs from addSecondLayer; loadLayers iterates this list without a null check
     * in its counting and starting passes.
     */
    private ArrayList drawableLayers = null;
    private boolean previewAutoPause = false;

    /**
     * Progress counters for the prepare callbacks; loadLayers recomputes the total but only
     * increments the loaded count.
     */
    int totalLayerCount = 0;
    int loadedLayerCount = 0;


    /**
     * In preview, the time of the last drawn frame; in export, the time of the next frame to
     * encode. Both loops reset it to 0 when they end.
     */
    private long currentTimeUs = 0;
    /**
     * Raised by seekToTimeUs and cleared by the render thread once it has copied seekTimeUs into
     * currentTimeUs.
     */
    public AtomicBoolean seeking = new AtomicBoolean(false);

    /**
     * Set by startExport on the caller thread; the preview loop exits when it sees it, and
     * runExportLoop clears it when done.
     */
    private AtomicBoolean exporting = new AtomicBoolean(false);
    private int exportWidth = 0;
    private int exportHeight = 0;
    private AudioLayerManager audioMixer;
    private String outputPath;
    /**
     * Last time passed to sendTimeChanged; starting at -1 makes the first drawn frame always
     * report.
     */
    private long lastFrameTimeUs = -1;
    /**
     * Pending seek target, or -1 when there is none.
     */
    private long seekTimeUs = -1;
    private PlaybackClock2 timeline = new PlaybackClock2();
    private LayerList mainLayers = new LayerList(false);
    private AudioLayerManager2 audioLayers = new AudioLayerManager2();
    private LayerList secondaryLayers = new LayerList(true);

    /**
     * Loads every layer on the render thread while the EGL context is current. It first counts the
     * layers that need loading (the background, the MV layer, and image configs with a video
     * source), then sizes and prepares each one, and finally starts the image video sources.
     * Example: a background, an MV layer and three configs, two of which have a video source, give
     * a total of 4.
     */
    private void loadLayers() throws Exception {
        totalLayerCount = 0;
        if (backgroundLayer != null) {
            totalLayerCount++;
        }
        if (mvLayer != null) {
            totalLayerCount++;
        }

        for (AexImageLayer cfg : (ArrayList<AexImageLayer>) drawableLayers) {
            if (cfg.videoSource != null) {
                totalLayerCount++;
            }
        }

        // The background source is fed and its encoder started with eglCore before the layer
        // itself is prepared.
        if (backgroundLayer != null) {
            VideoSliceSource videoSource = backgroundLayer.getVideoSource();
            loadedLayerCount++;
            videoSource.feedData(new AexCompositionCancelCheck(this));
            videoSource.startEncoder(eglCore);
            backgroundLayer.setCanvasSize(drawPadWidth, drawPadHeight);
            // Layers get the draw-pad size as their canvas and the surface size as their offset.
            backgroundLayer.setOffset(surfaceWidth, surfaceHeight);
            backgroundLayer.prepare();

        }
        if (mvLayer != null) {
            loadedLayerCount++;
            sendPrepareProgress(20, loadedLayerCount, totalLayerCount);
            mvLayer.setCanvasSize(drawPadWidth, drawPadHeight);
            mvLayer.setOffset(surfaceWidth, surfaceHeight);
            mvLayer.prepare();
        }

        // Each config gets its own AeDynamicLayer, kept in videoLayers for the draw and export
        // passes.
        if (drawableLayers != null) {
            for (int i = 0; i < drawableLayers.size(); i++) {
                AexImageLayer cfg = (AexImageLayer) drawableLayers.get(i);
                AeDynamicLayer layer = new AeDynamicLayer(cfg);
                layer.setCanvasSize(drawPadWidth, drawPadHeight);
                layer.setOffset(surfaceWidth, surfaceHeight);
                layer.prepare();
                videoLayers.add(layer);
            }
        }

        // Video sources start only after every dynamic layer exists and has been prepared.
        for (int i = 0; i < drawableLayers.size(); i++) {
            AexImageLayer cfg = (AexImageLayer) drawableLayers.get(i);
            VideoSource videoSource = cfg.videoSource;
            if (videoSource != null) {
                loadedLayerCount++;
                videoSource.start(eglCore, new AexCompositionProgressCheck(this));

            }
        }

        sendPrepareCompleted();
    }

    /**
     * Previews until cancel or an export request. Each iteration applies pending layer and audio
     * changes. It then either reports completion once when the timeline has finished, or draws a
     * frame when time has moved on. Always returns true.
     */
    private boolean runPreviewLoop() {
        totalDuration = durationUs;

        timeline.reset();
        // resume() sets state 606 and un-pauses the timeline, but only when playback is currently
        // paused.
        resume();
        if (hasSurface.get() && eglSurface == null) {
            eglSurface.makeCurrent();
        }
        CompositionBridge.shaderStep3(surfaceWidth, surfaceHeight);
        GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
        GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);

        boolean completedSent = false;
        boolean needAutoPause = true;

        while (!cancelled.get() && !exporting.get()) {

            mainLayers.flushPending();
            audioLayers.applyPendingChanges();

            // completedSent makes the completion callbacks fire once per arrival at the end; it is
            // reset whenever the timeline is not finished, so a replay after a seek can complete
            // again.
            if (timeline != null && timeline.finished.get()) {
                if (!completedSent) {
                    sendPlayProgress(durationUs);
                    sendTimeChanged(durationUs);
                    sendPlayCompleted();

                    // Stops at the end; the next resume or seek restarts from the timeline.
                    pause();

                    completedSent = true;
                }
            } else {
                boolean needUpdateTime = false;

                if (timeline != null) {
                    long nowTimeUs = timeline.getTime();
                    // While paused, every iteration redraws at the timeline time, so a seek shows
                    // at once. While playing, nowTimeUs == 0 forces the first frame. Otherwise,
                    // with a 40000 us interval and currentTimeUs at 80000, time 100000 is skipped
                    // and 130000 is drawn.
                    if (paused.get()) {
                        currentTimeUs = nowTimeUs;
                        needUpdateTime = true;
                    } else if (nowTimeUs == 0 || nowTimeUs > currentTimeUs + frameIntervalUs) {
                        currentTimeUs = timeline.getTime();
                        needUpdateTime = true;
                    }
                }

                if (needUpdateTime) {
                    long updateTimeUs = currentTimeUs;
                    // If the background draw fails, the loop reports error 1204 and cancels, so
                    // the outer run loop tears everything down.
                    if (LayerShader.drawBackground(bgRed, bgGreen, bgBlue, bgAlpha, 3)) {
                        // Play progress is sent only during normal playback; time-change events
                        // fire for every new time, including times reached by a seek.
                        if (!seeking.get() && !paused.get()) {
                            sendPlayProgress(updateTimeUs);
                        }
                        if (lastFrameTimeUs != updateTimeUs) {
                            lastFrameTimeUs = updateTimeUs;
                            sendTimeChanged(updateTimeUs);
                        }
                        secondaryLayers.updateTime(updateTimeUs);
                        mainLayers.updateTime(updateTimeUs);
                        audioLayers.seekAll(updateTimeUs);

                        // First pass: each layer is checked against the time and renders its own
                        // content; dynamic layers draw only when shouldRender() says they are
                        // active.
                        if (backgroundLayer != null) {
                            backgroundLayer.onDraw();
                            backgroundLayer.checkTime(updateTimeUs);
                        }
                        for (AeDynamicLayer videoLayer : (ArrayList<AeDynamicLayer>) videoLayers) {
                            videoLayer.checkTime(updateTimeUs);
                            if (videoLayer.shouldRender())
                            {
                                videoLayer.onDraw();
                            }
                        }

                        if (mvLayer != null) {
                            mvLayer.onDraw();
                            mvLayer.checkTime(updateTimeUs);
                        }
                        // Second pass: it re-binds the window surface and viewport, then
                        // composites the background, the active dynamic layers and the MV layer,
                        // drawn in that order.
                        eglSurface.makeCurrent();
                        CompositionBridge.shaderStep3(surfaceWidth, surfaceHeight);
                        GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
                        GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);

                        if (backgroundLayer != null) {
                            backgroundLayer.applyShaders();
                        }
                        for (AeDynamicLayer videoLayer : (ArrayList<AeDynamicLayer>) videoLayers) {
                            if (videoLayer.shouldRender()) {
                                videoLayer.applyShaders();
                            }
                        }
                        if (mvLayer!=null) {
                            mvLayer.applyShaders();
                        }
                        LayerShader.finishFrame();
                        // EGL presentation time is in nanoseconds, so microseconds are multiplied
                        // by 1000.
                        eglSurface.setPresentationTime(updateTimeUs * 1000);
                        eglSurface.swapBuffers();

                    } else {
                        sendError(1204);
                        cancelled.set(true);
                    }
                    // needAutoPause is local, so auto-pause happens only after the first frame
                    // drawn in each entry to this loop.
                    if (needAutoPause && previewAutoPause) {
                        pause();
                        needAutoPause = false;
                    }
                } else {
                    // Sleeps briefly when no new frame is due, rather than spinning.
                    EncodeUtil.sleepMillis(5);
                }
                completedSent = false;
            }
            // Throttles redraws while paused or seeking, since each such iteration redraws.
            if (seeking.get() || paused.get()) {
                EncodeUtil.sleepMillis(6);
            }

            // Applies a pending seek to currentTimeUs and clears the seek flag.
            if (seeking.get() && seekTimeUs >= 0) {
                currentTimeUs = seekTimeUs;
                seekTimeUs = -1;
                seeking.set(false);
            }
        }
        currentTimeUs = 0;
        return true;
    }


    /**
     * Renders every frame from 0 through durationUs at a fixed frame rate, regardless of
     * wall-clock time, and encodes it to a temp file. Audio from all layers goes to an
     * AudioLayerManager, and on success the result is merged with the video.
     */
    private boolean runExportLoop() throws Exception {
        // If either dimension is unset, the export uses the draw-pad size.
        if (exportWidth == 0 || exportHeight == 0) {
            exportWidth = drawPadWidth;
            exportHeight = drawPadHeight;
        }
        if (backgroundLayer != null) {
            backgroundLayer.onPrepare();
            backgroundLayer.setLayerSize(exportWidth, exportHeight);
        }
        for (AeDynamicLayer videoLayer : (ArrayList<AeDynamicLayer>) videoLayers) {
            videoLayer.onPrepare();
            videoLayer.setLayerSize(exportWidth, exportHeight);
        }
        if (mvLayer != null) {
            mvLayer.onPrepare();
            mvLayer.setLayerSize(exportWidth, exportHeight);
        }
        mainLayers.updateSize(exportWidth, exportHeight);
        secondaryLayers.updateSize(exportWidth, exportHeight);

        // Live audio layers are muted; their files are fed to audioMixer below instead.
        audioLayers.muteAll();

        audioMixer = new AudioLayerManager();
        audioMixer.setMediaLayerByHandle(durationUs);

        // Each main layer's audio is placed at its start time in the composition.
        for (LSOLayer layer : (ArrayList<LSOLayer>) mainLayers.layers) {
            AudioLayer audioLayer = audioMixer.addAudioLayer(layer.getExtraInfo(), layer.startTimeOfComp, 0, -1);
            if (audioLayer != null) {
                audioLayer.setVolume(layer.getAudioVolume());
                audioLayer.setLooping(layer.needsMosaic());
            }
        }

        for (LSOLayer layer : (ArrayList<LSOLayer>) secondaryLayers.layers) {
            AudioLayer audioLayer = audioMixer.addAudioLayer(layer.getExtraInfo(), layer.startTimeOfComp, 0, -1);
            if (audioLayer != null) {
                audioLayer.setVolume(layer.getAudioVolume());
            }
        }

        for (LSOAudioLayer layer : (ArrayList<LSOAudioLayer>) audioLayers.activeLayers) {
            AudioLayer audioLayer = audioMixer.addAudioLayer(layer.getFilePath(), layer.getStartTimeOfComp(), 0, -1);
            if (audioLayer != null) {
                audioLayer.setVolume(layer.getAudioVolume());
                audioLayer.setLooping(layer.isLooping());
            }
        }

        // Background and MV audio both start at time 0.
        if (backgroundLayer != null) {
            AudioLayer audioLayer = audioMixer.addAudioLayer(backgroundLayer.getAudioPath(), 0, 0, -1);
            if (audioLayer != null) {
                audioLayer.setVolume(backgroundLayer.getAlpha());
                audioLayer.setLooping(backgroundLayer.isFinished());
            }
        }
        if (mvLayer != null) {
            AudioLayer audioLayer = audioMixer.addAudioLayer(mvLayer.getAudioPath(), 0, 0, -1);
            if (audioLayer != null) {
                audioLayer.setVolume(mvLayer.getAlpha());
                audioLayer.setLooping(mvLayer.isFinished());
            }
        }
        audioMixer.releaseResources();


        EncoderSession encoder = new EncoderSession();
        encoder.initEncoder();
        // Video-only output; it is replaced by a merged file when audio is available.
        outputPath = FileUtils2.newTempFilePath();

        // This local shadows the field and falls back to 25 when the field is 0.
        int frameRate = this.frameRate != 0 ? (int) this.frameRate : 25;
        encoder.prepareEncoder(eglCore, exportWidth, exportHeight, bitrate, frameRate, outputPath);
        encoder.drain();

        CompositionBridge.shaderStep3(exportWidth, exportHeight);
        GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
        GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);
        LayerShader.prepareShader();

        // Export always starts at time 0, whatever the preview position was.
        currentTimeUs = 0;
        encoder.drawFrame();

        boolean firstFrame = true;
        int encodedFrames = 0;

        // The end is inclusive: a 2,000,000 us duration at 25 fps encodes times 0, 40000, …,
        // 2,000,000, which is 51 frames.
        while (exporting.get() && !cancelled.get() && currentTimeUs <= durationUs) {

            sendExportProgress(currentTimeUs);

            // Unlike preview, every layer is time-checked before any layer draws.
            if (backgroundLayer != null) {
                backgroundLayer.checkTime(currentTimeUs);
            }
            if (mvLayer != null) {
                mvLayer.checkTime(currentTimeUs);
            }
            for (AeDynamicLayer videoLayer : (ArrayList<AeDynamicLayer>) videoLayers) {
                videoLayer.checkTime(currentTimeUs);
            }
            secondaryLayers.updateTime(currentTimeUs);
            mainLayers.updateTime(currentTimeUs);

            if (backgroundLayer != null) {
                backgroundLayer.onDraw();
            }
            for (AeDynamicLayer videoLayer : (ArrayList<AeDynamicLayer>) videoLayers) {
                if (videoLayer.shouldRender()) {
                    videoLayer.onDraw();
                }
            }
            if (mvLayer != null) {
                mvLayer.onDraw();
            }
            secondaryLayers.updateLayers();
            mainLayers.updateLayers();

            // If the background draw fails, the export is abandoned with error 1204; this return
            // skips encoder release and the rest of the cleanup below.
            if (!LayerShader.drawBackground(bgRed, bgGreen, bgBlue, bgAlpha, 3)) {
                sendError(1204);
                cancelled.set(true);
                return false;
            }
            CompositionBridge.shaderStep3(exportWidth, exportHeight);
            GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
            GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);

            if (backgroundLayer != null) {
                backgroundLayer.applyShaders();
            }

            for (AeDynamicLayer videoLayer : (ArrayList<AeDynamicLayer>) videoLayers) {
                if (videoLayer.shouldRender()) {
                    videoLayer.applyShaders();
                }

            }


            if (mvLayer != null) {
                mvLayer.applyShaders();
            }
            secondaryLayers.releaseLayers();
            mainLayers.releaseLayers();

            LayerShader.finishFrame();

            // Keeps the last frame's timestamp from passing the duration.
            if (currentTimeUs > durationUs) {
                currentTimeUs = durationUs;
            }

            encoder.encodeFrame(currentTimeUs);
            // A -2 from the encoder after the first frame reports error 1200, but encoding
            // continues.
            if (!firstFrame && encoder.getEncodedDurationUs() == -2) {
                sendError(1200);
            }

            encodedFrames++;
            // The time comes from the frame count rather than from adding up intervals, so
            // rounding never drifts: at 30 fps, frame 1 is 33333 us and frame 3 is exactly 100000
            // us.
            currentTimeUs = 1000 * 1000 * (long) encodedFrames / (frameRate != 0 ? frameRate : 25);

            firstFrame = false;
        }

        encoder.getNextPtsUs();

        LayerShader.releaseShader();
        encoder.release();
        // Clearing the flag stops the run loop from entering export again.
        exporting.set(false);

        // A cancelled export deletes its partial file and reports no completion.
        if (cancelled.get()) {
            FileUtils2.deleteFile(outputPath);
        } else {
            String audioPath = audioMixer.awaitOutputPath();
            String mergedPath = FileUtils2.newTempFilePath();
            // If the mixed audio file is missing or the merge fails, the video-only file is
            // delivered; otherwise the video-only file is deleted and the merged file is
            // delivered.
            if (!FileUtils2.fileExist(audioPath) || !DrawPadAllRunnable2.mergeAudioVideo(outputPath, audioPath, mergedPath)) {
                sendExportCompleted(outputPath);
            } else {
                FileUtils2.deleteFile(outputPath);
                sendExportCompleted(mergedPath);
            }
        }

        currentTimeUs = 0;
        return true;
    }


    /**
     * Blocks the caller of setup until run() has built its GL context or has failed. It waits in
     * 200 ms slices and ignores interrupts, so it returns only once started is true.
     */
    private void awaitStarted() {
        synchronized (lock) {
            while (!started) {
                try {
                    lock.wait(200);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Called by run() once its GL context is ready, or from its catch block, to release
     * awaitStarted.
     */
    private void signalStarted() {
        synchronized (lock) {
            started = true;
            lock.notify();
        }
    }


    /** Waits (at most 1 s) for the render thread to finish after a cancel. */
    final void awaitFinished() {
        // Five 200 ms waits at most; an interrupt ends the wait at once.
        synchronized (lock) {
            for (int i = 0; i < 5 && !runFinished; i++) {
                try {
                    lock.wait(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Called only at the end of a normal run teardown, not from the catch block.
     */
    private void signalFinished() {
        synchronized (lock) {
            runFinished = true;
            lock.notify();
        }
    }


    public LSOAexCompositionRunnable(Context context) {
        this.context = context;
    }


    /**
     * Probes the file and builds an audio layer that starts at composition time 0, paused unless
     * playback is running. The layer is queued as pending and takes effect on the render thread's
     * next applyPendingChanges. Returns null when the probe fails.
     */
    public LSOAudioLayer addAudioLayer(String path) {

        BoxMediaInfo videoInfo = new BoxMediaInfo(path);
        if (videoInfo.prepare()) {
            LSOAudioLayer audioLayer = new LSOAudioLayer(videoInfo, !isPlaying());
            audioLayer.initAudio();
            audioLayer.setStartTimeOfComp(0);
            if (!isPlaying()) {
                audioLayer.pause();
            }
            audioLayer.setExporting(exporting.get());

            audioLayers.addPendingLayer(audioLayer);
            return audioLayer;
        } else {
            LSOLog.e("add audio layer error . path:" + path);
            return null;
        }
    }

    /**
     * A null asset is ignored. When the cache registry's removeExpired returns true for the path,
     * the registry's existing source is reused; otherwise a new source is created and registered
     * with a keyframe start of 0, or of the start time passed through alignToEven when
     * useStartTime is set.
     */
    public void addBackGroundVideo(LSOVideoAsset asset) {
        if (asset != null) {
            VideoSliceSource videoSource;
            int keyframeStart;
            int alignedVideoStart = EncodeUtil.alignToEven((int) asset.startTime);
            if( CacheRegistry.getInstance().removeExpired(asset.path))
            {
                videoSource = CacheRegistry.getInstance().findEntry(asset.path).resource;
            }else{
                videoSource = new VideoSliceSource(asset, asset.path);
                keyframeStart = !asset.useStartTime ?0 : alignedVideoStart;
                CacheRegistry.getInstance().addEntry(asset.path, keyframeStart, videoSource);
            }

            backgroundLayer = new VideoDecodeLayer(videoSource);
        }
    }



    /**
     * Replaces any earlier MV layer; always returns true.
     */
    public boolean addMvVideo(LSOMVAsset asset) {
        mvLayer = new MvVideoLayer(asset);
        return true;
    }


    /**
     * Takes the image-layer configs and the timing (duration, frame count, frame interval) from
     * the drawable. Returns false when the drawable or its layer list is null, or when the list is
     * empty. The fields are still overwritten when the list is empty.
     */
    public boolean addSecondLayer(LSOAexDrawable aexDrawable) {
        if (aexDrawable == null || aexDrawable.getAexModel().getImageLayers() == null) {
            return false;
        }
        this.drawableLayers = aexDrawable.getAexModel().getImageLayers();
        this.durationUs = aexDrawable.getDurationUs();
        this.totalDuration = durationUs;
        timeline.setDuration(this.durationUs);
        this.frameCount = aexDrawable.getFrameCount();
        this.frameIntervalUs = (long) (1000000.0f / aexDrawable.getFrameRate());


        if (drawableLayers.size() > 0) {
            return true;
        }
        return false;
    }


    /**
     * Has an effect only once setup has begun (state 602 or higher). It sets the cancel flag,
     * which every render loop checks, and runs AexCompositionCancelTask on a new thread stored in
     * the static field.
     */
    public void cancel() {
        if (state.get() >= 602) {
            cancelled.set(true);
            renderThread = new Thread(new AexCompositionCancelTask(this));
            renderThread.start();
        }
    }

    public void cancelSurface() {
        hasSurface.set(false);
    }

    /**
     * Finalization cancels any running render through release().
     */
    @Override
    public void finalize() {
        release();
    }

    public long getCurrentTimeUs() {
        return currentTimeUs;
    }

    public long getDurationUs() {
        return durationUs;
    }

    /**
     * True only while previewing (state 606) and not paused.
     */
    public boolean isPlaying() {
        return state.get() > 605 && !paused.get();
    }

    public boolean isRunning() {
        return state.get() > 602;
    }


    /**
     * Pauses the timeline and the main layers and notifies each video layer; the render thread
     * keeps looping and redraws the paused time.
     */
    public void pause() {
        paused.set(true);
        if (backgroundLayer != null) {
            backgroundLayer.onStart();
        }
        if (mvLayer != null) {
            mvLayer.onStart();
        }

        for (AeDynamicLayer videoLayer : (ArrayList<AeDynamicLayer>) videoLayers) {
            videoLayer.onStart();
        }

        timeline.setPaused(true);
        mainLayers.setPaused(true);
        audioLayers.setPlaying(true);
    }


    /**
     * Advances only from the ready state 603 to 604; the idle loop in run() sees this and calls
     * loadLayers. Called before setup has finished, it only stores the listener.
     */
    public void prepareAsync(OnLanSongSDKPrepareProgressListener listener) {
        setOnLanSongSDKPrepareProgressListener(listener);
        if (state.get() == 603) {
            state.set(604);
        }
    }

    @Override
    public void release() {
        cancel();
    }

    /**
     * Does nothing during export or when not paused. A pending seek target is applied to
     * currentTimeUs immediately.
     */
    public void resume() {
        if (exporting.get()) {
            return;
        }
        if (timeline == null || !paused.get()) {
            return;
        }
        state.set(606);
        if (seeking.get() && seekTimeUs >= 0) {
            currentTimeUs = seekTimeUs;
            seekTimeUs = -1;
        }

        if (backgroundLayer != null) {
            backgroundLayer.onStop();
        }
        if (mvLayer != null) {
            mvLayer.onStop();
        }
        for (AeDynamicLayer videoLayer : (ArrayList<AeDynamicLayer>) videoLayers) {
            videoLayer.onStop();
        }
        seeking.set(false);
        paused.set(false);
        timeline.setPaused(false);
        mainLayers.setPaused(false);
        audioLayers.setPlaying(false);
    }


    /**
     * Render-thread body: it builds GL, signals setup, idles until prepare is requested, loads
     * layers, then loops between preview and export until cancelled, and tears down.
     */
    @Override
    public void run() {
        try {
            EncodeUtil.logRunning(getClass().getName());
            eglCore = new EglCore(1);
            // A window surface is built only if setSurface was called before setup.
            if (surface != null && hasSurface.get()) {
                eglSurface = new EglWindowSurface(eglCore, surface);
                if (!eglSurface.createSurface()) {
                    if (eglCore != null) {
                        eglCore.release();
                        eglCore = null;
                    }
                    LSOLog.e("LSOConcatCompositionRender build window surface error.");
                    throw new Exception("LSOConcatCompositionRender build window surface error.");
                }
            }

            eglSurface.makeCurrent();

            CompositionBridge.shaderStep3(surfaceWidth, surfaceHeight);
            GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
            GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);
            LayerShader.prepareShader();

            prepared = true;
            // The state is set to 603 before signalStarted so that setup's return check sees it.
            state.set(603);
            signalStarted();

            // Until prepareAsync or cancel, it polls every 10 ms, applying pending layer and audio
            // additions.
            while (state.get() == 603 && !cancelled.get()) {
                eglSurface.makeCurrent();
                CompositionBridge.shaderStep3(surfaceWidth, surfaceHeight);
                GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
                GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);

                secondaryLayers.flushPending();
                mainLayers.flushPending();
                audioLayers.applyPendingChanges();
                EncodeUtil.sleepMillis(10);
            }

            // A cancel during the idle phase skips loading entirely.
            if (!cancelled.get() && state.get() == 604) {
                loadLayers();
                state.set(605);
            }

            secondaryLayers.flushPending();
            mainLayers.flushPending();
            audioLayers.applyPendingChanges();

            // Preview runs while the state is 606; an export request makes the preview loop return
            // so the export runs. Afterwards the state drops back to 605 and playback is paused,
            // so a later startPreview is needed to show frames again.
            while (!cancelled.get()) {

                if (state.get() == 606) {
                    runPreviewLoop();
                }
                if (exporting.get() && !cancelled.get()) {
                    runExportLoop();
                }
                state.set(605);
                if (!paused.get()) {
                    pause();
                } else {
                    EncodeUtil.sleepMillis(20);
                }
            }

            if (backgroundLayer != null) {
                backgroundLayer.onDestroy();
            }
            if (videoLayers != null) {
                for (AeDynamicLayer videoLayer : (ArrayList<AeDynamicLayer>) videoLayers) {
                    videoLayer.onDestroy();
                }
            }
            videoLayers.clear();

            if (mvLayer != null) {
                mvLayer.onDestroy();
            }
            mainLayers.clearAll();
            secondaryLayers.clearAll();
            audioLayers.releaseActiveLayers();
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }

            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }

            // Resets the state and flags so setup() can start a fresh render thread.
            state.set(601);
            cancelled.set(false);
            paused.set(false);
            seeking.set(false);
            EncodeUtil.logAlreadyCompleted(getClass().getName());
            signalFinished();
        } catch (Exception e) {
            LSOLog.e("AEX Render run is error!!!", e);
            sendError(1200);
            signalStarted();
            LayerShader.releaseShader();

            mainLayers.clearAll();
            secondaryLayers.clearAll();
            audioLayers.releaseActiveLayers();

            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            e.printStackTrace();
        }
    }

    /**
     * Pauses first, moves the timeline and records the target; the render loop redraws at the
     * timeline time and then commits seekTimeUs.
     */
    public void seekToTimeUs(long timeUs) {
        if (timeline == null) {
            return;
        }
        if (!paused.get()) {
            pause();
        }
        timeline.seekTo(timeUs);
        seeking.set(true);
        seekTimeUs = timeUs;
    }

    /**
     * Sets the listener on every config whose imageId equals the given id; a null id matches none.
     */
    public void setOnCustomFrameOutListenerWithImageId(String imageId, OnCustomFrameOutListener listener) {
        if (drawableLayers != null) {
            ArrayList<AexImageLayer> ex = drawableLayers;

            for (AexImageLayer layer : (ArrayList<AexImageLayer>) ex) {
                if (layer.imageId != null && layer.imageId.equals(imageId)) {
                    layer.frameOutListener = listener;
                }
            }
        }
    }

    public void setPreviewLooping(boolean looping) {
        previewLooping = looping;
    }


    /**
     * Only the surface stored before setup is used to build the window surface.
     */
    public void setSurface(Surface surface, int width, int height) {
        this.surface = surface;
        hasSurface.set(true);
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * From idle, it starts the render thread and blocks until run() signals; it returns true only
     * if GL setup reached state 603. Later calls start nothing and return true whenever the state
     * is past idle.
     */
    public boolean setup() {
        if (state.get() == 601) {
            state.set(602);
            new Thread(this).start();
            awaitStarted();
            return state.get() == 603;
        }
        return state.get() > 601;
    }

    /**
     * Valid only while previewing (state 606). It only sets the flag; the preview loop then exits
     * and run() calls runExportLoop.
     */
    public void startExport() {
        if (exporting.get()) {
            return;
        }
        if (state.get() != 606) {
            LSOLog.e("play error.  code is 20014");
            return;
        }
        exporting.set(true);
    }

    /**
     * A non-positive width or height is ignored, and no export starts.
     */
    public void startExport(int width, int height) {
        if (width > 0 && height > 0) {
            exportWidth = width;
            exportHeight = height;
            startExport();
        }
    }

    /**
     * An invalid or missing surface reports error 1206. From the prepared state 605 this starts
     * preview; otherwise it resumes if paused, and it logs an error if already playing.
     */
    public void startPreview(boolean autoPause) {
        if (surface == null || !surface.isValid()) {
            notifyError(1206);
            return;
        }

        previewAutoPause = autoPause;

        if (exporting.get()) {
            LSOLog.e("startPreview error.  exporting.  code is 20013");
            return;
        }
        if (state.get() == 605) {
            state.set(606);
        } else if (!isPlaying()) {
            resume();
        } else {
            LSOLog.e("play error.  code is 20013");
        }
    }


    /**
     * Waits up to 1 s for a pending cancel thread before storing the new size, which is read by
     * the next loadLayers or export.
     */
    public void updateDrawPadSize(int width, int height) {

        if (renderThread != null) {
            try {
                renderThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            renderThread = null;
        }
        drawPadWidth = width;
        drawPadHeight = height;

    }


}
