/*
 * Runs a camera preview, and optionally records it, on one dedicated GL thread. startDrawPad
 * launches runDrawLoop on a new thread. That loop creates the EGL context, the preview surface and
 * the camera layer. Each pass it then applies queued layer changes and draws the preview; while
 * encoding is enabled and not paused, it also draws the same layers into an encoder surface at a
 * computed presentation time. Other threads never touch GL: the layer add, remove and reorder
 * methods either act at once when called on the draw thread or queue work for flushPendingLayers.
 * Callers block in waitForFrame until the draw thread, the encoder setup or the teardown calls
 * signalFrame.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;
import android.view.View;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrawPadCameraRunnable extends DrawPad implements Runnable {
    /**
     * When set, runDrawLoop creates the camera layer at 1920x1080, or 1080x1920 when the pad is
     * taller than wide, instead of at the pad size.
     */
    public static boolean forceCamera1080P = false;
    public static boolean forceExtMini = false;

    private EglCore eglCore;

    /**
     * Set by removeAllLayer; flushPendingLayers, on the draw thread, clears all layers and resets
     * it.
     */
    private boolean pendingClear;

    /**
     * True only after setEncoderEnable received a positive width, height, bitrate and fps; the
     * draw loop encodes only while it is true.
     */
    private boolean encoderEnabled;
    /**
     * When sizeCheck is set, runDrawLoop rounds the encode width and height to multiples of 16
     * with EncodeUtil before any encoder is configured.
     */
    private int encodeWidth;
    private int encodeHeight;
    private int encodeBitrate;
    private int encodeFps;

    /**
     * The thread running runDrawLoop; updateLayerIndexes compares the caller against it to decide
     * whether a layer change may touch GL immediately.
     */
    private Thread drawThread;
    private EglWindowSurface previewEglSurface;
    private CameraLayer cameraLayer;

    /**
     * Guards bringToBackLayer, bringToFrontLayer and layerReorder, which callers set from any
     * thread and flushPendingLayers applies and clears.
     */
    private Object pendingOpLock = new Object();
    /**
     * frameLock and frameReady form the handshake between signalFrame and waitForFrame; frameReady
     * is volatile because waitForFrame clears it outside the lock.
     */
    private final Object frameLock = new Object();
    private Surface displaySurface = null;
    private volatile boolean frameReady = false;

    /**
     * True only while runDrawLoop muxes the segment video with the recorded audio; waitForFrame
     * returns as soon as it wakes during this.
     */
    private boolean mergingMusic = false;

    private MediaEncoderCore videoEncoder = null;
    /**
     * Stretches encoder timestamps by encodeSpeed; its state is cleared at every encoder start and
     * segment start.
     */
    private TimeStretcher timeSync = null;
    private float encodeSpeed = 1.0f;
    private Object segmentLock = new Object();
    /**
     * Set by the segmentStop variants. The loop turns it into one finishing thread, stopEncoder
     * resets it, and startEncoder refuses to start while it is set.
     */
    private boolean segmentStopRequested = false;
    /**
     * While false and an audio line exists, the encoder writes to a temporary segmentPath so the
     * audio can be muxed into encodePath after the loop ends.
     */
    private boolean inSegment = false;

    private EglWindowSurface encoderEglSurface = null;

    private boolean micRecordEnabled = false;
    private float audioVolume = 1.0f;
    private MicLine micLine = null;
    private Object audioLock = new Object();
    private AudioLine audioLine = null;
    private AudioPlayer3 musicRecorder = null;
    /**
     * When true, stopEncoder only pauses musicRecorder and keeps audioLine, and startEncoder
     * resumes the music with a fresh start time.
     */
    private boolean useFileAudio = false;
    /**
     * Audio file path returned by audioLine.stop in stopEncoder; used as the audio input of the
     * final mux.
     */
    private String recordPath = null;

    private boolean frontCamera = false;
    private LanSongFilter cameraFilter = null;

    /**
     * Count of frames encoded in the fixed-rate timing mode; it sets their timestamps and is reset
     * at loop setup and at each encoder start.
     */
    private long frameCount = 0;

    private AtomicBoolean running = new AtomicBoolean(false);
    private boolean started = false;
    private String encodePath = null;
    private String segmentPath = null;
    private long reservedTime = 0;

    /**
     * Set once videoEncoder.start succeeds; it decides whether waitForFrame loops until signalled
     * or waits only once.
     */
    private boolean encoding = false;

    /**
     * Passed to every layer created by the add methods.
     */
    private DrawPadUpdateMode updateMode = DrawPadUpdateMode.AUTO_FLUSH;

    /**
     * Pending reorder requests; each holds only the latest request of its kind until the next
     * flush.
     */
    private Layer bringToBackLayer = null;
    private Layer bringToFrontLayer = null;
    private LayerMove layerReorder = null;

    @Override
    public void setUpdateMode(DrawPadUpdateMode mode, int fps) {

        LSOLog.e("setUpdateMode is not used");
    }

    /**
     * Wall-clock reference in ms for drawFrame's progress report; written only on the first frame
     * or after runTimeSet was raised.
     */
    private long lastFrameMillis = 0;
    private long currentTimestamp = 0;
    /**
     * -1 is a sentinel so that a first frame at timestamp 0 still passes the strictly-greater
     * check.
     */
    private long lastEncodedTimestamp = -1;
    /**
     * Wall-clock microseconds at which the audio line started; -1 means not yet known.
     */
    private long audioStartTimestamp = -1;
    /**
     * Added to each encode timestamp after multiplying by 1000, so it is counted in microseconds
     * against nanosecond timestamps.
     */
    private long audioDelay = 0;

    /**
     * Total microseconds spent paused, subtracted from the wall-clock timestamp; pauseStartTime
     * marks the start of the current pause.
     */
    private long pauseOffset = 0;
    private long pauseStartTime = 0;

    private boolean fullScreen = false;

    /**
     * Period of the frame timer: 1000/25 = 40 ms by default; setEncoderEnable replaces it with
     * 1000/fps, so 30 fps gives 33 ms by integer division.
     */
    private long frameIntervalMs = (1000 / 25);

    /**
     * When set, encodeCameraFrame switches LayerShader into edit mode before configuring the
     * encoder.
     */
    private boolean editModeVideo = false;

    public DrawPadCameraRunnable(Context context, int w, int h) {
        super(context, w, h);
        encoding = false;
    }

    /**
     * Configures videoEncoder at the given bitrate and reports success. It returns false when
     * there is no encoder; when configure throws, it also drops the encoder and wakes any waiter.
     * With an audio line and outside a segment, output goes to a new temporary file so the audio
     * can later be muxed into encodePath.
     */
    private boolean encodeCameraFrame(int videoBitRate) {
        if (editModeVideo)
            LayerShader.enableEditMode();

        if (videoEncoder != null) {
            try {
                if (audioLine != null && inSegment == false) {
                    segmentPath = FileUtils2.newTempFilePath();

                    videoEncoder.configure(encodeWidth, encodeHeight, encodeFps, videoBitRate, segmentPath);
                } else {
                    videoEncoder.configure(encodeWidth, encodeHeight, encodeFps, videoBitRate, encodePath);
                }
                return true;
            } catch (Exception e) {
                LSOLog.e("DrawPad Camera Error.", e);
                videoEncoder = null;
                signalFrame();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Draws every layer after switching it to its encoder or preview setup. It holds the layers
     * monitor for the whole pass.
     */
    private void setLayersEnabled(boolean enabled) {
        synchronized (layers) {
            for (Layer l : (ArrayList<Layer>) layers) {
                if (enabled)
                    l.prepareForEncoder();
                else
                    l.prepareForPreview();

                l.drawLayer();
            }
        }
    }

    /**
     * True only on the draw thread, where the GL context is current; the add methods use it to
     * choose between adding at once and queuing.
     */
    private boolean updateLayerIndexes() {
        if (Thread.currentThread() == drawThread) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the time stretcher and encoder and starts encoding. It posts 1201, wakes waiters and
     * returns false when encoding is disabled, an encoder already exists or a segment stop is
     * pending. If configuring at full bitrate fails it retries at 75%, so 4,000,000 becomes
     * 3,000,000; if that fails too, recording is paused.
     */
    final boolean startEncoder() {
        if (!encoderEnabled || videoEncoder != null || segmentStopRequested) {
            LSOLog.w("yuvEncoder startPreview is error, may be param error or yuvEncoder is running");
            postCount(1201);
            signalFrame();
            return false;
        }

        timeSync = new TimeStretcher();

        videoEncoder = new MediaEncoderCore();

        if (encodeCameraFrame(encodeBitrate) == false) {

            if (encodeCameraFrame((int) (encodeBitrate * 0.75f))) {

            } else {
                videoEncoder = null;
                postCount(1201);
                videoEncoder = null;
                if (timeSync != null) {
                    timeSync = null;
                }
                // Pausing recording makes the draw loop skip its encode branch after this failure.
                setRecordPaused(true);
                signalFrame();
                return false;
            }
        }

        // The encoder's input surface is wrapped with the same eglCore, so the layer textures
        // drawn for preview can be drawn into it too.
        encoderEglSurface = new EglWindowSurface(eglCore, videoEncoder.getInputSurface());

        if (!encoderEglSurface.createSurface()) {
            LSOLog.e("create yuvEncoder surface error .!!!");
            encoderEglSurface = null;
            postCount(1201);
            signalFrame();
            return false;
        } else {

            // Unpausing here lets the draw loop start submitting frames to the new surface.
            setRecordPaused(false);
        }

        // Resets timing so the new output starts near zero and its first frame passes the check
        // against lastEncodedTimestamp.
        frameCount = 0;
        currentTimestamp = 0;
        lastEncodedTimestamp = -1;
        timeSync.clearState();
        timeSync.setSpeed(encodeSpeed);
        // The timer task starts immediately and repeats every frameIntervalMs; stopEncoder cancels
        // it.
        frameTimer = new Timer();
        TimerTask task = new DrawPadCameraTimerTask(this);
        long period = frameIntervalMs;

        frameTimer.schedule(task, 0, period);

        // With mic recording, the encoder gets an audio track that micLine feeds at the current
        // volume and speed. Otherwise an existing audio line is restarted only when resuming
        // inside a segment.
        if (micRecordEnabled) {

            if (micLine == null) {
                micLine = new MicLine();
            }
            videoEncoder.enableAudioTrack();
            micLine.setVolume(audioVolume);
            micLine.setEncoder(videoEncoder);
            micLine.setSampleSpeed(encodeSpeed);
        } else {
            if (audioLine != null) {

                if (inSegment) {

                    audioLine.restart();
                }
            }
        }

        if (useFileAudio) {

            if (musicRecorder != null) {
                musicRecorder.resume();
                // The start time is stored in microseconds, so the wall-clock timestamp path
                // counts from this moment with no pause offset.
                audioStartTimestamp = System.currentTimeMillis() * 1000;
                pauseOffset = 0;
            }
        }
        // A start failure only leaves encoding false and posts 1201; the method still returns
        // true.
        try {
            videoEncoder.start();
            encoding = true;
        } catch (Exception e) {

            encoding = false;
            postCount(1201);
        }

        signalFrame();
        return true;
    }

    private Thread startThread;
    private Thread segmentThread;

    boolean startingEncoder = false;
    boolean segmentThreadStarted = false;

    private Timer frameTimer = null;
    boolean frameRequested = false;
    Object frameSyncLock = new Object();

    /**
     * Blocks until the encoder preparation thread ends, dropping the reference only after a join
     * that was not interrupted; startingEncoder itself is left unchanged here.
     */
    private void awaitStartThread() {
        if (startingEncoder && startThread != null) {

            try {
                startThread.join();
                startThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks until the segment finishing thread ends; the reference is cleared only after a join
     * that was not interrupted.
     */
    private void awaitSegmentThread() {
        if (segmentThreadStarted && segmentThread != null) {
            try {
                segmentThread.join();
                segmentThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Tears down in a fixed order: audio sources under audioLock, the frame timer, the drained and
     * released video encoder, the time stretcher and the encoder surface; then it posts encodePath
     * and clears the stop request. With useFileAudio the music is only paused and the audio line
     * kept; otherwise the audio line is stopped and its file path saved for muxing.
     */
    final void stopEncoder() {
        synchronized (this) {
            synchronized (audioLock) {

                if (micLine != null) {
                    micLine.stop();
                    micLine.release();
                    micLine = null;
                }

                if (useFileAudio) {
                    if (musicRecorder != null) {
                        musicRecorder.pause();
                    }
                } else {

                    if (audioLine != null) {
                        recordPath = audioLine.stop();

                        audioLine.release();
                        audioLine = null;
                    }

                    if (musicRecorder != null) {
                        musicRecorder.stop();
                        musicRecorder = null;
                    }
                }
            }

            if (frameTimer != null) {
                frameTimer.cancel();
                frameTimer = null;
            }

            try {
                if (videoEncoder != null) {
                    // Draining before release pushes pending encoded output into the file.
                    videoEncoder.drainEncoder();
                    videoEncoder.release();
                    videoEncoder = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (timeSync != null) {
                timeSync.reset();
                timeSync = null;
            }

            if (encoderEglSurface != null) {
                encoderEglSurface.release();
                encoderEglSurface = null;
            }

            postStatus(encodePath);
            segmentStopRequested = false;
        }
    }

    /**
     * Sets up GL and the camera, then runs the frame loop until running is cleared. It returns
     * early, waking the starter with started false, when no display surface is set, the preview
     * surface fails, or the camera layer fails to initialise or to preview. After the loop it
     * drains, tears down, waits for the finishing thread and, when needed, muxes audio into
     * encodePath.
     */
    private void runDrawLoop() {

        if (sizeCheck) {

            encodeHeight = EncodeUtil.alignTo16Round(encodeHeight);
            encodeWidth = EncodeUtil.alignTo16Round(encodeWidth);
        }
        // Recorded before any layer work so updateLayerIndexes recognises this thread from here
        // on.
        drawThread = Thread.currentThread();

        if (displaySurface == null) {
            started = false;

            signalFrame();
            return;
        }

        eglCore = new EglCore(1);
        previewEglSurface = new EglWindowSurface(eglCore, displaySurface);
        started = previewEglSurface.createSurface();
        if (!started) {

            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            signalFrame();
            return;
        }

        // A layer given through setExtCameraLayer is used as is; only when none exists is one
        // created here from the camera parameters.
        if (cameraLayer == null) {

            if (forceCamera1080P) {

                int cameraWidth = 1920, cameraHeight = 1080;

                if (padWidth < padHeight) {
                    cameraWidth = 1080;
                    cameraHeight = 1920;
                }
                LSOLog.w("force cameraLayer Size is " + cameraWidth + " x " + cameraHeight);

                cameraLayer = new CameraLayer(context, frontCamera, cameraWidth, cameraHeight, cameraFilter,
                        DrawPadUpdateMode.AUTO_FLUSH);
            } else {

                cameraLayer = new CameraLayer(context, frontCamera, padWidth, padHeight, cameraFilter,
                        DrawPadUpdateMode.AUTO_FLUSH);
            }
        }

        cameraLayer.configure(encodeFps, fullScreen);
        frameCount = 0;

        // The preview context must be current before initLayer and any GL state calls.
        previewEglSurface.makeCurrent();
        GlViewport.setViewport(padWidth, padHeight);
        GlViewport.apply();
        GlApi.setClearColor(0, 0, 0, 1);

        try {
            cameraLayer.initLayer();
        } catch (Exception e) {
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }

            if (cameraLayer != null) {
                cameraLayer.release();
                cameraLayer = null;
            }
            started = false;
            signalFrame();
            return;
        }

        // An initialised layer that is not previewing counts as a camera open failure and gets the
        // same cleanup.
        if (!cameraLayer.isPreviewing()) {
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            if (cameraLayer != null) {
                cameraLayer.release();
                cameraLayer = null;
            }
            started = false;
            signalFrame();
            LSOLog.e("camera open error... not preview");
            return;
        }

        this.addLayer(cameraLayer);

        // Running is set before signalling, so once startDrawPad returns the add methods that
        // check running accept layers.
        running.set(true);
        signalFrame();

        LayerShader.init();

        // Each pass releases layers, applies queued changes, may start a segment finisher, draws
        // the preview, may encode, then applies changes queued during the frame.
        while (running.get()) {
            releaseLayers();

            flushPendingLayers();
            // Under segmentLock, each stop request starts at most one finishing thread, because
            // segmentThreadStarted is set before the thread starts.
            synchronized (segmentLock) {
                if (segmentStopRequested && !segmentThreadStarted) {
                    segmentThreadStarted = true;
                    segmentThread = new Thread(new DrawPadCameraFinishRunnable(this));
                    segmentThread.start();

                }
            }
            if (cameraLayer != null && cameraLayer.canUpdate()) {

                drawFrame();
            }

            if (encoderEnabled && !isRecordPaused()) {

                // startingEncoder keeps the loop from spawning a second preparation thread while
                // the encoder surface is still missing.
                if (encoderEglSurface == null && !startingEncoder) {
                    startingEncoder = true;
                    startThread = new Thread(new DrawPadCameraPrepareRunnable(this));
                    startThread.start();
                }

                synchronized (frameSyncLock) {
                    // A frame is encoded only when one was requested, refresh isn't paused and no
                    // encoder start is in progress.
                    if (frameRequested && !isRefreshPaused() && !startingEncoder) {

                        if (cameraLayer != null && cameraLayer.canUpdate()) {

                            if (encoderEglSurface != null) {
                                long nanoTime;
                                // The encode timestamp comes from the mic's frame count when
                                // recording the mic, from frameCount/fps without any audio, or
                                // from the wall clock relative to the audio line's start.
                                if (micLine != null) {
                                    // The first frame after the mic starts gets timestamp 0, and
                                    // lastEncodedTimestamp is reset so that frame is accepted.
                                    if (!micLine.isStarted()) {
                                        micLine.start();
                                        lastEncodedTimestamp = -1;
                                        nanoTime = 0;
                                    } else if (!micLine.paused) {

                                        // Nanoseconds since the mic's frame time, added to the
                                        // mic's encoded frame count times the per-frame duration:
                                        // 100 frames and 5 ms give 2,321,995,600 + 5,000,000 =
                                        // 2,326,995,600 ns.
                                        long current = System.nanoTime() - micLine.frameTimeNs;

                                        // each encoded audio frame lasts about 23.2 ms
                                        nanoTime = (long) (micLine.encodedFrames * 2.3219956E07F + current);
                                    } else {

                                        micLine.resume();
                                        nanoTime = 0;
                                    }
                                } else {
                                    // Fixed-rate timing: frame n at fps f is n*1,000,000/f µs,
                                    // then ×1000 to ns; frame 3 at 30 fps gives 100,000 µs =
                                    // 100,000,000 ns. Dividing first truncates to whole
                                    // microseconds, and 25 fps is assumed when encodeFps is not
                                    // positive.
                                    if (audioLine == null) {
                                        if (encodeFps <= 0) {
                                            nanoTime = (frameCount * 1000000) / 25;
                                        } else {
                                            nanoTime = (frameCount * 1000000) / encodeFps;
                                        }
                                        nanoTime = nanoTime * 1000;

                                        frameCount++;
                                    } else {
                                        // The first frame starts the audio line, takes its start
                                        // time and is stamped 0.
                                        if (!audioLine.isRecording()) {
                                            audioLine.start();
                                            lastEncodedTimestamp = -1;

                                            audioStartTimestamp = audioLine.startTimeUs;
                                            pauseOffset = 0;
                                            nanoTime = 0;
                                        } else {
                                            if (audioStartTimestamp < 0) {
                                                audioStartTimestamp = audioLine.startTimeUs;
                                            }
                                            if (audioStartTimestamp > 0) {

                                                // Wall-clock µs since the audio start, minus paused
                                                // time, then ×1000 to ns: 2,000,000 µs elapsed with
                                                // 500,000 µs paused gives 1,500,000,000 ns.
                                                long newPTS = (long) ((System.currentTimeMillis() * 1000)
                                                        - audioStartTimestamp - pauseOffset);

                                                nanoTime = (long) ((newPTS) * 1000);

                                                if (audioDelay != 0) {
                                                    synchronized ((Long) (audioDelay)) {
                                                        nanoTime += (audioDelay * 1000);
                                                    }
                                                }

                                                // Once the music player has stopped, clearing
                                                // running ends the loop and with it the recording.
                                                if (musicRecorder != null && !musicRecorder.isRunning()) {
                                                    running.set(false);
                                                }
                                            } else {

                                                // A non-positive start time is fetched again and
                                                // this frame gets timestamp 0.
                                                audioStartTimestamp = audioLine.startTimeUs;
                                                LSOLog.w("audio play is too slow. drop this frame");
                                                nanoTime = 0;
                                            }
                                        }
                                    }
                                }

                                if (timeSync != null) {
                                    nanoTime = timeSync.stretchTime(nanoTime);
                                }

                                currentTimestamp = nanoTime;

                                // Only strictly increasing timestamps are encoded; an equal or
                                // earlier one is logged and the frame dropped.
                                if (currentTimestamp > lastEncodedTimestamp) {

                                    // Draw into the encoder surface at encode size, then switch
                                    // back to the preview surface and its viewport so the next
                                    // preview frame is unaffected.
                                    encoderEglSurface.makeCurrent();
                                    GlViewport.setViewport(encodeWidth, encodeHeight);
                                    LayerShader.clear(0, 0, 0, 0, 1);

                                    postRunTime(currentTimestamp / 1000);

                                    setLayersEnabled(true);
                                    LayerShader.finish();
                                    // Output produced so far is drained before this frame is
                                    // submitted.
                                    videoEncoder.drainEncoder();
                                    lastEncodedTimestamp = currentTimestamp;

                                    encoderEglSurface.setPresentationTime(currentTimestamp);
                                    encoderEglSurface.swapBuffers();

                                    previewEglSurface.makeCurrent();
                                    GlViewport.setViewport(padWidth, padHeight);
                                } else {
                                    LSOLog.e("yuvEncoder error; drop this frame!! current TimeStamp (NS):"
                                            + currentTimestamp + " last :" + lastEncodedTimestamp);
                                }
                            } else {
                                LSOLog.e("yuvEncoder error; drop this frame!! current TimeStamp (NS):"
                                        + currentTimestamp + " last :" + lastEncodedTimestamp);
                            }
                            // Cleared only when the camera could update, so an unserved request is
                            // retried on a later pass.
                            frameRequested = false;
                        }

                        if (running.get()) {
                            outputFrame(currentTimestamp / 1000);
                        }
                    }
                }
            } else {
                // While recording is paused or disabled but an encoder surface exists, the mic is
                // paused so its timing does not run on without video.
                if (encoderEglSurface != null) {

                    if (micLine != null) {
                        if (!micLine.paused) {
                            micLine.pause();

                        }
                    }
                }
            }

            // A second flush applies layer requests that arrived while this frame was drawn.
            flushPendingLayers();

            EncodeUtil.sleepMillis(1);
        }

        // Remaining output is drained before stopEncoder releases the encoder.
        if (videoEncoder != null) {
            videoEncoder.drainEncoder();
        }

        LayerShader.release();

        running.set(false);

        stopEncoder();

        releaseAllLayers();
        super.release();

        if (previewEglSurface != null) {
            previewEglSurface.release();
            previewEglSurface = null;
        }

        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }

        // The finishing thread must end before its output is used for muxing.
        awaitSegmentThread();

        // Muxing runs only when a temporary video file and an audio file both exist and the last
        // run was not a segment; the temporary video is deleted afterwards.
        if (segmentPath != null && recordPath != null && !inSegment) {
            mergingMusic = true;

            DrawPad.mergeAudioVideo(segmentPath, recordPath, encodePath);

            FileUtils2.deleteFile(segmentPath);
            mergingMusic = false;
        }

        displaySurface = null;
        encoderEnabled = false;
        cameraLayer = null;

        // Wakes the thread waiting in releaseDrawPad once teardown is done.
        signalFrame();

        postStop();
    }

    /**
     * Renders one preview frame; nothing happens without a preview surface or while refresh is
     * paused. It reports progress, gives each layer the current time, updates textures, clears,
     * draws every layer, takes a pending snapshot and swaps. If the clear fails it posts 1204 and
     * skips the frame.
     */
    private void drawFrame() {
        if (previewEglSurface == null || isRefreshPaused()) {
            return;
        }
        previewEglSurface.makeCurrent();

        // The first frame posts 0 and records the time; later frames post the µs elapsed since
        // that reference, until runTimeSet is raised and the reference is taken again.
        if (lastFrameMillis != 0 && runTimeSet == false) {
            long diff = (System.currentTimeMillis() - lastFrameMillis) * 1000;

            postThreadProgress(diff);
        } else {
            postThreadProgress(0);
            lastFrameMillis = System.currentTimeMillis();
            runTimeSet = false;
        }

        for (Layer l : (ArrayList<Layer>) layers) {

            // Layers get the last encode timestamp in microseconds.
            long timestamp = currentTimestamp / 1000;
            l.setCurrentTime(timestamp);
        }

        notifyThreadProgress(currentTimestamp / 1000);

        synchronized (layers) {
            for (Layer l : (ArrayList<Layer>) layers) {

                l.updateTexture();
            }
        }

        GlViewport.setViewport(padWidth, padHeight);
        GlViewport.apply();
        GlApi.setClearColor(0, 0, 0, 1);

        if (!LayerShader.clear(0, 0, 0, 0, 1)) {

            postCount(1204);
            return;
        }

        setLayersEnabled(false);
        LayerShader.finish();

        // The snapshot is taken after drawing and before the swap, so it captures this frame.
        if (isSnapShotPending()) {
            captureSnapShot();
        }

        previewEglSurface.setPresentationTime(currentTimestamp);
        previewEglSurface.swapBuffers();

    }

    public MicLine getMicLine() {
        return micLine;
    }

    /**
     * Sets CameraController's static useExtCamera flag.
     */
    public static void setForceCameraOutDraw(boolean needForceOut) {
        CameraController.useExtCamera = needForceOut;
    }

    /**
     * Layers queued from other threads; each list is guarded by its own monitor and emptied on the
     * draw thread.
     */
    private ArrayList pendingRemovals = new ArrayList();
    private ArrayList pendingAdditions = new ArrayList();

    /**
     * Applies queued work on the draw thread in a fixed order: removals, each released, then an
     * optional clear, then additions, which need the GL context for initLayer, then the latest
     * reorder requests, and finally each layer's pending filters and state.
     */
    private void flushPendingLayers() {
        synchronized (pendingRemovals) {

            // Walking backward means removing entry n doesn't shift entries still to be visited.
            for (int n = pendingRemovals.size() - 1; n >= 0; n--) {
                Layer l = (Layer) pendingRemovals.get(n);
                removeLayerInternal(l);
                l.release();
                pendingRemovals.remove(n);
            }
            pendingRemovals.clear();

            if (pendingClear) {
                clearLayers();
                pendingClear = false;
            }
        }

        synchronized (pendingAdditions) {
            if (pendingAdditions.size() > 0) {
                for (int n = 0; n < pendingAdditions.size(); n++) {
                    Layer l = (Layer) pendingAdditions.get(n);
                    l.initLayer();
                    addLayer(l);
                }
                pendingAdditions.clear();
            }
        }

        synchronized (pendingOpLock) {
            if (bringToBackLayer != null) {
                sendLayerToBack(bringToBackLayer);
                bringToBackLayer = null;
            }

            if (bringToFrontLayer != null) {
                raiseLayer(bringToFrontLayer);
                bringToFrontLayer = null;
            }

            if (layerReorder != null) {
                moveLayer(layerReorder);
                layerReorder = null;
            }
        }

        synchronized (layers) {
            for (Layer l : (ArrayList<Layer>) layers) {

                l.applyPendingFilters();
                l.applyPendingState();
            }
        }

    }

    /**
     * Releases queued additions, queued removals and active layers from last to first, leaving all
     * three lists empty; it runs after the loop ends and takes no locks.
     */
    private void releaseAllLayers() {
        if (pendingAdditions.size() > 0) {
            for (int n = pendingAdditions.size() - 1; n >= 0; n--) {
                Layer l = (Layer) pendingAdditions.get(n);
                l.release();
                pendingAdditions.remove(n);
            }
            pendingAdditions.clear();
        }

        if (pendingRemovals.size() > 0) {
            for (int n = pendingRemovals.size() - 1; n >= 0; n--) {
                Layer l = (Layer) pendingRemovals.get(n);
                l.release();
                pendingRemovals.remove(n);
            }
            pendingRemovals.clear();
        }

        if (layers.size() > 0) {
            for (int n = layers.size() - 1; n >= 0; n--) {
                Layer l = (Layer) layers.get(n);
                l.release();
                layers.remove(n);
            }
            layers.clear();
        }
    }

    /**
     * While encoding, it waits until signalFrame sets frameReady, checking every 5 s, and returns
     * early during muxing or once the loop has stopped and torn down. Otherwise it does a single
     * wait of up to 5 s, signalled or not.
     */
    private void waitForFrame() {

        // Cleared before the lock is taken, so only a signal sent after this point ends the
        // encoding wait loop.
        frameReady = false;
        synchronized (frameLock) {

            if (encoding) {

                // The loop also ends without a signal once the draw loop has stopped and has
                // cleared displaySurface during teardown.
                while (!frameReady && (running.get() || displaySurface != null)) {
                    try {
                        frameLock.wait(5000L);
                        if (mergingMusic) {
                            return;
                        }
                    } catch (InterruptedException e) {
                        LSOLog.e("DrawPadCamera wait out.", e);
                    }
                }

            } else {
                try {
                    frameLock.wait(5000L);

                } catch (InterruptedException e) {
                    LSOLog.e("DrawPadCamera wait out.", e);
                }

            }
        }

    }

    /**
     * Sets the flag before notifying, so a waiter in the encoding loop sees it even if it wasn't
     * yet waiting; notify wakes one waiting thread.
     */
    final void signalFrame() {
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify();
        }
    }

    /**
     * On the draw thread the layer is initialised and added at once. From other threads it is
     * queued and onAdded is called, with initLayer and addLayer left to the next flush. This
     * method does not require the pad to be running.
     */
    @Override
    public BitmapLayer addBitmapLayer(Bitmap bitmap, LanSongFilter filter) {
        BitmapLayer layer;
        layer = new BitmapLayer(bitmap, padWidth, padHeight, filter, this.updateMode);

        if (updateLayerIndexes()) {
            layer.initLayer();
            addLayer(layer);
        } else {
            synchronized (pendingAdditions) {
                pendingAdditions.add(layer);
            }
            layer.onAdded();
        }
        return layer;
    }

    /**
     * Returns null while the pad is not running; otherwise it follows the same add-or-queue rule.
     */
    @Override
    public CanvasLayer addCanvasLayer() {
        if (!running.get()) {
            return null;
        }
        CanvasLayer layer = new CanvasLayer(padWidth, padHeight, null, this.updateMode);

        if (updateLayerIndexes()) {
            layer.initLayer();
            addLayer(layer);
        } else {
            synchronized (pendingAdditions) {
                pendingAdditions.add(layer);
            }
            layer.onAdded();
        }

        return layer;

    }

    /**
     * Adds a caller-built layer by the add-or-queue rule; it always returns true.
     */
    public boolean addCustemLayer(Layer layer) {
        if (updateLayerIndexes()) {
            layer.initLayer();
            addLayer(layer);
        } else {
            synchronized (pendingAdditions) {
                pendingAdditions.add(layer);
            }
            layer.onAdded();
        }

        return true;
    }

    /**
     * width and height are the layer's own data size, while the pad size is passed as its drawing
     * area.
     */
    @Override
    public DataLayer addDataLayer(int width, int height) {
        DataLayer layer = new DataLayer(width, height, padWidth, padHeight, null, this.updateMode);
        if (updateLayerIndexes()) {
            layer.initLayer();
            addLayer(layer);
        } else {
            synchronized (pendingAdditions) {
                pendingAdditions.add(layer);
            }
            layer.onAdded();
        }

        return layer;
    }

    /**
     * Returns null while the pad is not running.
     */
    public GifLayer addGifLayer(int resId) {
        if (!running.get()) {
            return null;
        }
        GifLayer layer = new GifLayer(context, resId, this.padWidth, this.padHeight);
        if (updateLayerIndexes()) {
            layer.initLayer();
            addLayer(layer);
        } else {
            synchronized (pendingAdditions) {
                pendingAdditions.add(layer);
            }
            layer.onAdded();
        }

        return layer;
    }

    /**
     * Returns null while the pad is not running.
     */
    public GifLayer addGifLayer(String path) {
        if (!running.get()) {
            return null;
        }
        GifLayer layer = new GifLayer(path, this.padWidth, this.padHeight);
        if (updateLayerIndexes()) {
            layer.initLayer();
            addLayer(layer);
        } else {
            synchronized (pendingAdditions) {
                pendingAdditions.add(layer);
            }
            layer.onAdded();
        }

        return layer;
    }

    /**
     * Returns null, after logging, when the pad is not running or the layer constructor throws.
     */
    public MVLayer2 addMVLayer(LSOMVAsset2 aset) {
        if (running.get()) {
            try {
                MVLayer2 layer = new MVLayer2(aset, this.padWidth, this.padHeight, updateMode);
                if (updateLayerIndexes()) {
                    layer.initLayer();
                    addLayer(layer);
                } else {
                    synchronized (pendingAdditions) {
                        pendingAdditions.add(layer);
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
     * Has no running check, so a layer queued before start is initialised by the loop's first
     * flush.
     */
    public VideoLayer addVideoLayer(int w, int h, LanSongFilter filter) {

        VideoLayer layer = new VideoLayer(this.context, null, null, w, h, this.padWidth, this.padHeight, filter,
                this.updateMode);
        if (updateLayerIndexes()) {

            layer.initLayer();
            addLayer(layer);
        } else {
            synchronized (pendingAdditions) {
                pendingAdditions.add(layer);
            }
            layer.onAdded();
        }

        return layer;
    }

    /**
     * Returns null, after logging, while the pad is not running.
     */
    public ViewLayer addViewLayer() {
        if (running.get()) {
            ViewLayer layer = new ViewLayer(this.padWidth, this.padHeight, null, updateMode);
            if (updateLayerIndexes()) {
                layer.initLayer();
                addLayer(layer);
            } else {
                synchronized (pendingAdditions) {
                    pendingAdditions.add(layer);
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
     * Applies the speed to the active time stretcher and mic at once, and stores it for the next
     * encoder start.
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
     * Applied at the next flush; a second call before then replaces the first.
     */
    public void bringToBack(Layer l) {
        synchronized (pendingOpLock) {
            bringToBackLayer = l;
        }
    }

    public void bringToFront(Layer l) {
        synchronized (pendingOpLock) {
            bringToFrontLayer = l;
        }
    }

    /**
     * Shares layerReorder with swapTwoLayerPosition, so only the later of the two requests
     * survives until the flush.
     */
    public void changeLayerLayPosition(Layer layer, int position) {
        synchronized (pendingOpLock) {

            layerReorder = new LayerMove(layer, position);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Clearing running lets a loop that is still running exit on its next check.
        running.set(false);
    }

    public AudioLine getAudioLine() {
        return audioLine;
    }

    public CameraLayer getCameraLayer() {
        return cameraLayer;
    }

    /**
     * Returns the live audio line's path, or after stopEncoder has released it, the path saved in
     * recordPath.
     */
    public String getMusicRecordPath() {
        if (audioLine != null) {
            return audioLine.getRecordPath();
        } else {
            return recordPath;
        }
    }

    public float getTouchX(float x) {
        return x;
    }

    public float getTouchY(float y) {
        return y;
    }

    public boolean isRunning() {
        return running.get();
    }

    /**
     * Draws each layer inside its own transform setup and teardown.
     */
    @Override
    protected final void onDraw() {
        for (Layer l : (ArrayList<Layer>) layers) {
            l.prepareTransform();
            l.drawLayer();
            l.finishTransform();
        }
    }

    @Override
    public void pauseRecordDrawPad() {
        super.pauseRecordDrawPad();

        if (musicRecorder != null) {
            musicRecorder.pause();
        }

        // The pause start is stored in µs; resumeRecordDrawPad adds the elapsed pause to
        // pauseOffset.
        pauseStartTime = System.currentTimeMillis() * 1000;

    }

    @Override
    public void release() {
        this.releaseDrawPad();
    }

    /**
     * Waits for any encoder preparation, then if the loop runs, stops it, disables output frames,
     * waits for the finishing thread, pauses recording and refresh, and waits for the teardown
     * signal. useFileAudio is cleared first so teardown stops the audio line instead of only
     * pausing the music. The camera is released last.
     */
    @Override
    public void releaseDrawPad() {

        awaitStartThread();

        useFileAudio = false;
        if (running.get()) {
            running.set(false);

            this.setOutFrameActive(false);

            awaitSegmentThread();
            pauseRecordDrawPad();
            pauseRefreshDrawPad();

            waitForFrame();

        }
        busy = false;
        running.set(false);
        inSegment = false;
        CameraHelper.releaseCamera();

    }

    /**
     * Deferred: the draw thread clears the layers at its next flush.
     */
    @Override
    public void removeAllLayer() {
        synchronized (pendingRemovals) {
            pendingClear = true;
        }
    }

    /**
     * The layer is marked deleted immediately, but it is removed and released only at the next
     * flush.
     */
    @Override
    public void removeLayer(Layer layer) {
        if (layer != null) {
            layer.markDeleted();

            synchronized (pendingRemovals) {
                pendingRemovals.add(layer);
            }
        }
    }

    @Override
    public void resumeRecordDrawPad() {
        super.resumeRecordDrawPad();

        if (musicRecorder != null) {
            musicRecorder.resume();
        }

        if (audioLine != null) {
            audioLine.resume();
        }

        // Paused time in µs: a pause from 10,000,000 to 12,500,000 adds 2,500,000 to pauseOffset.
        long pauseTime = System.currentTimeMillis() * 1000 - pauseStartTime;

        pauseOffset += pauseTime;

    }

    @Override
    public void run() {
        // An exception from the loop still wakes the thread blocked in startDrawPad, and posts
        // 1200.
        try {
            runDrawLoop();
        } catch (Exception e) {
            signalFrame();
            e.printStackTrace();

            postCount(1200);
            LSOLog.e("DrawPad run is error!!!", e);
        }

    }

    /**
     * Begins a new segment. It waits for a finisher still running, gives the segment a fresh
     * temporary encodePath, clears recordPath and the stop request, and resets timing. If no
     * encoder exists, it unpauses recording and requests a frame, so the draw loop starts the
     * encoder.
     */
    public void segmentStart() {
        inSegment = true;

        if (segmentThreadStarted && segmentThread != null) {
            LSOLog.w("WARNNING:: warting for yuvEncoder cancel...");
            awaitSegmentThread();
        }

        encodePath = FileUtils2.newTempFilePath();
        recordPath = null;
        segmentStopRequested = false;

        if (timeSync != null) {
            timeSync.clearState();
        }
        lastEncodedTimestamp = -1;

        if (videoEncoder == null && encoderEglSurface == null) {
            setRecordPaused(false);
            frameRequested = true;
        }
    }

    /**
     * Pauses recording. It returns null when no encoder is active; otherwise it requests the stop
     * with file audio off, stops the mic, waits for a signal and returns encodePath.
     */
    public String segmentStop() {
        awaitStartThread();

        inSegment = true;
        setRecordPaused(true);
        if (videoEncoder == null || encoderEglSurface == null) {
            return null;
        }

        synchronized (segmentLock) {

            if (audioLine != null) {
                useFileAudio = false;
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
        waitForFrame();

        return encodePath;

    }

    /**
     * Like segmentStop without the wait. useMusic, when an audio line exists, keeps the music
     * paused rather than stopped, so the next segment can continue it.
     */
    public String segmentStop(boolean useMusic) {
        awaitStartThread();

        setRecordPaused(true);
        inSegment = true;
        if (videoEncoder == null || encoderEglSurface == null) {

            return null;
        }

        synchronized (audioLock) {

            if (micLine != null) {
                micLine.stop();
                micLine.release();
                micLine = null;
            }
        }

        synchronized (segmentLock) {

            if (audioLine != null) {
                useFileAudio = useMusic;
            }
            segmentStopRequested = true;
        }
        return encodePath;
    }

    /**
     * Requests the stop and returns at once, without waiting for the finisher; it waits for the
     * encoder preparation only when one is in progress.
     */
    public void segmentStopAsync() {

        if (startingEncoder && startThread != null) {
            LSOLog.w("waiting yuvEncoder started");
            awaitStartThread();
        }

        inSegment = true;
        setRecordPaused(true);
        if (videoEncoder == null || encoderEglSurface == null) {
            return;
        }

        synchronized (segmentLock) {

            if (audioLine != null) {
                useFileAudio = false;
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
     * Non-waiting stop in which useMusic, as in segmentStop(boolean), decides whether the music is
     * kept paused for the next segment.
     */
    public void segmentStopAsync(boolean useMusic) {
        awaitStartThread();

        setRecordPaused(true);
        inSegment = true;
        if (videoEncoder == null || encoderEglSurface == null) {
            return;
        }

        synchronized (audioLock) {

            if (micLine != null) {
                micLine.stop();
                micLine.release();
                micLine = null;
            }
        }

        synchronized (segmentLock) {

            if (audioLine != null) {
                useFileAudio = useMusic;
            }
            segmentStopRequested = true;
        }

    }

    /**
     * Takes effect on an active mic at once and is stored for the next encoder start.
     */
    public void setAudioVolume(float volume) {
        audioVolume = volume;

        if (micLine != null) {
            micLine.setVolume(audioVolume);
        }
    }

    /**
     * Used only when runDrawLoop creates the camera layer itself.
     */
    public void setCameraParam(boolean frontCameraV, LanSongFilter filter) {
        frontCamera = frontCameraV;
        cameraFilter = filter;
    }

    /**
     * Only the surface is kept; it must be set before startDrawPad, or the loop exits at once with
     * started false.
     */
    public void setDisplaySurface(View view, Surface surface) {

        displaySurface = surface;
    }

    @Override
    public void setEditModeVideo(boolean mode) {
        editModeVideo = mode;
    }

    /**
     * Values are stored even when invalid; a non-positive value leaves encoding disabled and the
     * frame interval unchanged.
     */
    public void setEncoderEnable(int width, int height, int bitRate, int frames, String path) {
        encodePath = path;

        encodeWidth = width;
        encodeHeight = height;
        encodeBitrate = bitRate;
        encodeFps = frames;

        if (encodeWidth <= 0 || encodeHeight <= 0 || encodeBitrate <= 0 || encodeFps <= 0) {
            encoderEnabled = false;
            LSOLog.w("set yuvEncoder enable error. may be some param is error.");
        } else {
            encoderEnabled = true;
            frameIntervalMs = (1000 / encodeFps);
        }
    }

    /**
     * Must be set before the loop starts to replace the layer it would create.
     */
    public void setExtCameraLayer(CameraLayer cameraLayer) {
        this.cameraLayer = cameraLayer;
    }

    public void setFullScreen(boolean full) {
        fullScreen = full;
    }

    public AudioLine setRecordExtraMp3(String path) {
        return setRecordExtraMp3(path, 0);
    }

    /**
     * Returns null unless the file probes and has audio. It then turns off mic recording and,
     * unless an audio line exists, creates one matching the file's channels, sample rate and
     * bitrate, plus a player that starts feeding it. A nonzero delay is stored for the timestamp
     * offset.
     */
    public AudioLine setRecordExtraMp3(String path, long delay) {
        BoxMediaInfo info = new BoxMediaInfo(path);
        if (info.prepare() && info.hasAudio()) {
            synchronized (audioLock) {

                if (micRecordEnabled == true) {
                    micRecordEnabled = false;

                    if (micLine != null) {
                        micLine.release();
                        micLine = null;

                    }
                }

                if (audioLine == null) {
                    audioLine = new AudioLine(info.aChannels, info.aSampleRate, info.aBitRate);
                    audioLine.prepare();

                    musicRecorder = new AudioPlayer3(path, audioLine);

                    musicRecorder.start();
                }
                if (delay != 0) {
                    synchronized ((Long) (audioDelay)) {
                        audioDelay = delay;
                    }
                }
                return audioLine;
            }
        } else {

            return null;
        }
    }

    /**
     * Returns null when disabled. Otherwise it turns off mic recording and replaces any existing
     * audio line with a new prepared one.
     */
    public AudioLine setRecordExtraPcm(boolean enable, int channels, int sampleRate, int kbps) {
        if (enable == false) {
            return null;
        } else {
            synchronized (audioLock) {

                if (micRecordEnabled == true) {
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

                audioLine = new AudioLine(channels, sampleRate, kbps);
                audioLine.prepare();

                return audioLine;
            }
        }
    }

    /**
     * Creates a new MicLine on every call, even when disabling, releasing the previous one;
     * enabling also drops any audio line.
     */
    public MicLine setRecordMic(boolean enable) {

        micRecordEnabled = enable;
        if (micRecordEnabled) {
            if (audioLine != null) {
                audioLine.release();
                audioLine = null;

            }
        }

        if (micLine != null) {
            micLine.release();
            micLine = null;

        }

        micLine = new MicLine();

        return micLine;
    }

    /**
     * Starts the draw thread and waits for its first signal, then returns whether setup succeeded;
     * while already running it only returns the earlier result.
     */
    @Override
    public boolean startDrawPad() {

        if (!running.get()) {

            this.setOutFrameActive(true);

            new Thread(this).start();
            waitForFrame();
        }
        return started;
    }

    @Override
    public void stopDrawPad() {
        releaseDrawPad();
    }

    /**
     * Overwrites any reorder still queued from changeLayerLayPosition; the last request wins.
     */
    public void swapTwoLayerPosition(Layer layer1, Layer layer2) {
        synchronized (pendingOpLock) {

            layerReorder = new LayerMove(layer1, layer2);
        }
    }

}
