/*
 * Previews and exports a timeline on its own GL thread. Concat layers play back to back with
 * overlapping transitions; video, bitmap, GIF and MV layers and audio layers sit at their own
 * start times. Public calls from other threads only queue work: batches go through pendingLayers
 * under pendingLock, and the LayerList and audio queues are flushed by the render thread on each
 * loop pass. setSurface() must precede setup(), because run() builds its window surface from it.
 * After setup(), the thread idles in standby until startPreview(), then alternates between the
 * playback and export loops until cancel().
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.view.MotionEvent;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * setup() hands this instance to a new Thread as its Runnable, and cancel() ends it through a
 * ConcatCancelTask on yet another thread instead of joining it.
 */
public class LSOConcatCompositionRender extends LSOCompositionFeedback implements Runnable {
    private Context context;
    private EglCore eglCore;
    private EglWindowSurface windowSurface;
    private int compositionWidth;
    private int compositionHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * waitLock is the monitor for both handshakes with the render thread: setup() waits on it for
     * the state to leave 602, and waitUntilReleased() waits on it for waitSignal.
     */
    final Object waitLock = new Object();
    volatile boolean waitSignal = false;
    /**
     * Set by pause() and cleared by resume(); while true the playback loop still renders every
     * pass so seeks show, but reports no progress.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);
    // 601: idle, 602: thread starting, 603: GL ready (standby), 604: previewing
    private AtomicInteger state = new AtomicInteger(601);
    /**
     * Set by cancel() or by a failed beginFrame; every loop in run() checks it, and a clean
     * shutdown resets it so setup() can start a new thread.
     */
    AtomicBoolean cancelled = new AtomicBoolean(false);
    private Surface surface = null;
    private long compositionDurationUs;
    private PlaybackClock2 playbackClock;
    /**
     * 40000 µs is 1000000 / 25, matching the default frameRate; the playback loop renders a new
     * frame only once the clock has moved past the last rendered time by more than this.
     */
    private long frameIntervalUs = 40000L;
    private int frameRate = 25;
    /**
     * 4194304 is 4 × 1024 × 1024; setEncoderBitRate only replaces it with values above 1048576.
     */
    private int encoderBitRate = 4194304;
    /**
     * Distance from the finger to the picked layer's centre at touch-down, kept so a drag moves
     * the layer without snapping its centre to the finger.
     */
    private float touchOffsetX = 0;
    private float touchOffsetY = 0;
    private final int modeNone = 0;
    private final int modeDrag = 1;
    private final int modeZoom = 2;
    private float scale = 1.0f;
    private int touchMode = modeNone;
    private boolean enabled = false;
    private LSOLayer activeLayer;
    /**
     * True from the moment an async add or replace queues a batch until the render thread has
     * applied it; while true, the other async add calls refuse new work.
     */
    private AtomicBoolean pendingAdd = new AtomicBoolean(false);
    /**
     * Target position in concatLayers for the next queued batch; -1 means append. It advances by
     * one per placed layer and is reset to -1 once the batch is applied.
     */
    private int insertIndex = -1;
    /**
     * The queued batch, written by the async add methods and consumed by applyPendingLayers(),
     * both under pendingLock.
     */
    List pendingLayers = null;
    private Object pendingLock = new Object();
    /**
     * Layer that the next concat placement replaces in place; set by
     * replaceConcatLayerListAsync().
     */
    private LSOLayer replacedLayer = null;
    /**
     * Set by startPreview(loop); when true, the playback loop pauses after its first rendered
     * frame.
     */
    private boolean previewLoop = false;
    /**
     * The concat list is built with true and the overlay and background lists with false; the
     * concat list is the one whose order and lengths drive updateLayerTimes().
     */
    LayerList concatLayers;
    private LayerList videoLayers;
    private LayerList backgroundLayers;
    private AudioLayerManager2 audioLayers;

    /**
     * Same hit-test and selection as setTouchDown(), used when a second finger lands; unlike it,
     * this neither marks the layer as touching nor reports the selection.
     */
    public void setTouchPointerDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Picks the top layer under the finger and resets selection in every list, so at most one
        // layer ends up selected.
        activeLayer = findLayerAt(x, y);
        videoLayers.clearSelection();
        concatLayers.clearSelection();
        backgroundLayers.clearSelection();
        if (activeLayer != null) {
            activeLayer.setSelected(true);
            LSOPoint pos = activeLayer.getCenterPositionInView();
            touchOffsetX = x - pos.x;
            touchOffsetY = y - pos.y;
        }
    }

    /**
     * Needs at least two pointers; it is only reached on ACTION_POINTER_DOWN or on moves while in
     * zoom mode.
     */
    private static float getPointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees within -180..180; for example,
     * pointer 0 at (100,100) and pointer 1 at (0,0) give atan2(100,100) = 45.
     */
    private static float getPointerAngle(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    /**
     * Turns the finger position back into a centre position using the offset stored at touch-down.
     * For example, grabbing at (110,220) on a layer centred at (100,200) stores (10,20), so a move
     * to (150,260) puts the centre at (140,240).
     */
    public void setTouchActionMove(float currentX, float currentY) {
        if (activeLayer != null) {
            currentX -= touchOffsetX;
            currentY -= touchOffsetY;
            activeLayer.setCenterPositionInView(currentX, currentY);
        }
    }

    public void setTouchActionUp() {
    }

    public void setTouchActionCancel() {
    }

    /**
     * Overlays are searched first, then concat layers, then the background, so a layer drawn over
     * another wins the hit-test.
     */
    private LSOLayer findLayerAt(float positionX, float positionY) {
        LSOLayer layer = videoLayers.findLayerAt(positionX, positionY);
        if (layer != null) return layer;
        layer = concatLayers.findLayerAt(positionX, positionY);
        if (layer != null) return layer;
        return backgroundLayers.findLayerAt(positionX, positionY);
    }

    private OnLanSongSDKAddEffectCompletedListener addEffectListener2 = new OnLanSongSDKAddEffectCompletedListener() {

        @Override
        public void onAddEffectCompleted() {
        }
    };

    /**
     * Attached to concat layers in applyPendingLayers() and to GIF and bitmap-list overlays; any
     * of them reporting completion makes the concat start times and the total duration be
     * recomputed.
     */
    private RenderCallback layerCallback = new RenderCallbackAdapter() {

        /** A concat layer's length changed (cut, speed): the layers' start times follow. */
        @Override
        public void onComplete() {
            updateLayerTimes();
        }

        public void sizeChanged(LSOLayer layer) {

        }
    };

    /**
     * Holds the latest cancel task's thread; updateCompositionSize() joins it before changing the
     * size.
     */
    static Thread renderThread;

    /**
     * Guards the recomputation of concat start times and the composition duration, and the debug
     * printout that reads them.
     */
    private final Object timeLock = new Object();

    /**
     * Only builds the clock and the empty layer lists; no GL work happens until run() executes on
     * the thread setup() starts.
     */
    public LSOConcatCompositionRender(Context ct) {
        this.context = ct;
        this.playbackClock = new PlaybackClock2();
        concatLayers = new LayerList(true);
        videoLayers = new LayerList(false);
        backgroundLayers = new LayerList(false);
        audioLayers = new AudioLayerManager2();
    }

    public void setEncoderBitRate(int bitRateInByte) {
        if (bitRateInByte > 1024 * 1024) {
            this.encoderBitRate = bitRateInByte;
        }
    }

    /**
     * frameRate is always stored and drives export timing, but the preview interval changes only
     * for 21 to 59 fps. For example, 30 gives 1000000 / 30 = 33333 µs, while 60 leaves the
     * interval at its previous value (40000 by default) and export still steps at 1/60 s.
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        if (frameRate > 20 && frameRate < 60) {
            frameIntervalUs = 1000000L / frameRate;
        }
    }

    public void setLooping(boolean isLooping) {
        if (playbackClock != null) {
            playbackClock.setLoop(isLooping);
        }
    }

    /**
     * Starts the render thread only from idle (601) and blocks until the state has left 602.
     * It returns true only if the thread reached standby (603). Any later state returns true
     * without starting a second thread.
     */
    public boolean setup() {
        if (state.get() == 601) {
            state.set(602);
            // The new thread sets 603 and notifies once GL is ready; if setup fails it sets 601
            // instead, and both end the wait below.
            new Thread(this).start();
            waitUntilStarted();
            return (state.get() == 603);
        } else if (state.get() > 601) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The 200 ms timeout makes the loop re-check the state even without a notify, as on the error
     * path in run(), which sets 601 without notifying.
     */
    private void waitUntilStarted() {
        synchronized (waitLock) {
            while (state.get() == 602) {
                try {
                    waitLock.wait(200);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Only wakes the waiter; setup() learns the outcome by reading state, not a flag.
     */
    private void notifyStarted() {
        synchronized (waitLock) {
            waitLock.notify();
        }
    }

    /**
     * Setting the flag under the lock lets waitUntilReleased() tell this wake-up from a timeout.
     */
    private void signalWaiter() {
        synchronized (waitLock) {
            waitSignal = true;
            waitLock.notify();
        }
    }

    // Waits up to about one second for the render thread to signal that it has finished.
    void waitUntilReleased() {
        waitSignal = false;
        synchronized (waitLock) {
            int count = 0;
            // Five waits of 200 ms bound the wait to about one second; an interrupted wait is not
            // counted, so interrupts can stretch it.
            while (!waitSignal && count < 5) {
                try {
                    waitLock.wait(200);
                    count++;
                } catch (InterruptedException ignored) {
                }
            }
        }
        // Cleared again so a later wait does not see this signal.
        waitSignal = false;
    }

    /**
     * State 604 is the only value above 603, so this means previewing and not paused; isRunning()
     * drops the pause check.
     */
    public boolean isPlaying() {
        return (state.get() > 603) && (!paused.get());
    }

    public boolean isRunning() {
        return state.get() > 603;
    }

    /**
     * The surface is read once when the render thread starts; the width and height set the
     * viewport on every frame and are handed to layers as their view size.
     */
    public void setSurface(Surface sf, int width, int height) {
        this.surface = sf;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    /**
     * Always consumes the event. A first finger drags, a second finger switches to pinch scale and
     * rotate, and lifting any finger ends the gesture.
     */
    public boolean onTextureViewTouchEvent(MotionEvent event) {
        int action = (event.getAction() & MotionEvent.ACTION_MASK);
        switch (action) {
            // The pinch baseline is captured once here: finger distance, finger angle and the
            // layer's current scale; the rotation base is 0, so the layer's rotation becomes the
            // angle turned since this event.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = modeZoom;
                setTouchPointerDown(event);
                startDistance = getPointerDistance(event);
                startAngle = getPointerAngle(event);
                if (activeLayer != null) {
                    startLayerScaleX = activeLayer.scaleWidth;
                    startLayerScaleY = activeLayer.scaleHeight;
                    startLayerRotation = 0.0f;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                touchMode = modeDrag;
                setTouchDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == modeDrag) {
                    setTouchActionMove(event.getX(), event.getY());
                } else if (touchMode == modeZoom) {
                    // Scale is relative to the baseline distance. For example, fingers 200 px
                    // apart at start and 300 px now give 1.5, and a layer that started at scale
                    // 1.0 becomes 1.5 in both axes.
                    scale = getPointerDistance(event) / startDistance;
                    if (activeLayer != null)
                        activeLayer.setScaledValue(scale * startLayerScaleX, scale * startLayerScaleY);
                    // For example, a start angle of 30 and a current angle of 75 rotate the layer
                    // to 45 degrees.
                    rotation = getPointerAngle(event) - startAngle;
                    if (activeLayer != null)
                        activeLayer.setRotation(startLayerRotation + rotation);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // Lifting either of two fingers ends the whole gesture; later moves are ignored until
            // the next ACTION_DOWN, and a null selection is reported.
            case MotionEvent.ACTION_UP:
                touchMode = modeNone;
                if (activeLayer != null) {
                    activeLayer.setTouching(false);
                }
                sendSelectLayer(null);
                break;
        }
        return true;
    }

    /**
     * Pinch baseline values set on ACTION_POINTER_DOWN and read on each zoom move.
     */
    private float rotation;
    private float startDistance;
    private float startAngle;
    private float startLayerScaleX;
    private float startLayerScaleY;
    private float startLayerRotation;

    /**
     * Hit-tests, selects the layer, stores the drag offset, marks it as touched and reports it. On
     * a miss, activeLayer becomes null, so later moves change nothing.
     */
    public void setTouchDown(float touchX, float touchY) {
        activeLayer = findLayerAt(touchX, touchY);
        videoLayers.clearSelection();
        concatLayers.clearSelection();
        backgroundLayers.clearSelection();
        if (activeLayer != null) {
            activeLayer.setSelected(true);
            LSOPoint pos = activeLayer.getCenterPositionInView();
            touchOffsetX = touchX - pos.x;
            touchOffsetY = touchY - pos.y;
            activeLayer.setTouching(true);
            sendSelectLayer(activeLayer);
        }
    }

    /**
     * Selects a layer from code without touch; no drag offset is stored, so dragging still starts
     * with setTouchDown().
     */
    public void setSelectLayer(LSOLayer layer) {
        videoLayers.clearSelection();
        concatLayers.clearSelection();
        backgroundLayers.clearSelection();
        this.activeLayer = layer;
        if (activeLayer != null) {
            activeLayer.setSelected(true);
        }
    }

    /**
     * Stopping goes through cancel(), so it only takes effect once setup() has begun.
     */
    @Override
    public void release() {
        cancel();
    }

    @Override
    public void finalize() {
        release();
    }

    @Override
    public void run() {
        try {
            EncodeUtil.logRunning(this.getClass().getName());
            this.eglCore = new EglCore(1);
            // Without a surface, no window surface is created here.
            if (this.surface != null) {
                this.windowSurface = new EglWindowSurface(this.eglCore, this.surface);
                if (!this.windowSurface.createSurface()) {
                    if (this.eglCore != null) {
                        this.eglCore.release();
                        this.eglCore = null;
                    }
                    LSOLog.e("LSOConcatCompositionRender build window surface error.");
                    throw new Exception("LSOConcatCompositionRender build window surface error.");
                }
            }
            this.windowSurface.makeCurrent();
            CompositionBridge.shaderStep3(this.surfaceWidth, this.surfaceHeight);
            GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
            // 16384 = GL_COLOR_BUFFER_BIT
            GlApi.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // The shader is set up before standby is announced, so the first frame after
            // startPreview() can draw.
            LayerShader.setup();
            state.set(603);
            notifyStarted();
            // Standby pass, about every 10 ms: queued layer changes and batches are applied and
            // the surface is cleared, so layers added before startPreview() are ready when it
            // moves the state to 604.
            while (state.get() == 603 && !this.cancelled.get()) {
                this.concatLayers.flushPending();
                this.backgroundLayers.flushPending();
                this.videoLayers.flushPending();
                this.audioLayers.applyPendingChanges();
                applyPendingLayers();
                this.windowSurface.makeCurrent();
                CompositionBridge.shaderStep3(this.surfaceWidth, this.surfaceHeight);
                GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
                GlApi.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                EncodeUtil.sleepMillis(10);
            }
            // One more flush catches changes queued between the last standby pass and the state
            // change.
            EncodeUtil.sleepMillis(5);
            if (!cancelled.get()) {
                backgroundLayers.flushPending();
                concatLayers.flushPending();
                videoLayers.flushPending();
                audioLayers.applyPendingChanges();
            }
            // runPlaybackLoop() returns when an export starts or on cancel; after an export,
            // pause() makes the next preview pass start paused.
            while (!cancelled.get()) {
                runPlaybackLoop();
                if (exporting.get()) {
                    runExportLoop();
                }
                pause();
            }
            // Teardown releases the window surface and layers before the EGL context that created
            // them.
            if (backgroundLayer != null) backgroundLayer.resetRendering();
            if (this.windowSurface != null) {
                this.windowSurface.release();
                this.windowSurface = null;
            }
            videoLayers.clearAll();
            concatLayers.clearAll();
            audioLayers.releaseActiveLayers();
            if (this.eglCore != null) {
                this.eglCore.release();
                this.eglCore = null;
            }
            ResourcePool.getInstance().clear();
            // The flags are reset before signalWaiter(), so a caller woken by waitUntilReleased()
            // sees an idle, uncancelled object.
            state.set(601);
            this.cancelled.set(false);
            this.paused.set(false);
            this.seekPending.set(false);
            state.set(601);
            EncodeUtil.logAlreadyCompleted(this.getClass().getName());
            this.signalWaiter();
        } catch (Exception e) {
            // Same cleanup as the normal exit, except that an error is reported and the flags
            // other than state are left as they are.
            LSOLog.e("LSOConcatCompositionRender run is error!!!", e);
            LayerShader.release();
            if (backgroundLayer != null) backgroundLayer.resetRendering();
            videoLayers.clearAll();
            concatLayers.clearAll();
            audioLayers.releaseActiveLayers();

            if (this.windowSurface != null) {
                this.windowSurface.release();
                this.windowSurface = null;
            }
            if (this.eglCore != null) {
                this.eglCore.release();
                this.eglCore = null;
            }
            this.sendError(1200);
            state.set(601);
            EncodeUtil.sleepMillis(30000);
        }
    }

    /**
     * Runs until cancel or until startExport() sets exporting. Each pass applies queued changes,
     * then either reports completion once or renders a frame if the clock moved far enough, then
     * applies a pending seek. It always returns true.
     */
    private boolean runPlaybackLoop() throws Exception {
        this.playbackClock.reset();
        this.windowSurface.makeCurrent();
        CompositionBridge.shaderStep3(this.surfaceWidth, this.surfaceHeight);
        GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
        GlApi.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        boolean playCompLoop = false;
        boolean loopedOnce = false;
        long time = 0;
        while (!cancelled.get() && !this.exporting.get()) {
            // A change to the concat list shifts start times and the duration, so they are
            // recomputed before the frame uses them.
            if (concatLayers.flushPending()) {
                updateLayerTimes();
            }
            backgroundLayers.flushPending();
            videoLayers.flushPending();
            audioLayers.applyPendingChanges();
            applyPendingLayers();
            // playCompLoop keeps progress, time-change and completion reporting to one time per
            // finish, until a frame renders again.
            if (playbackClock != null && playbackClock.finished.get()) {
                if (!playCompLoop) {
                    sendPlayProgress(getDurationUs());
                    sendTimeChanged(getDurationUs());
                    sendPlayCompleted();
                    pause();
                    playCompLoop = true;
                }
            } else {
                boolean needRender = false;
                if (playbackClock != null) {
                    time = playbackClock.getTime();
                    if (paused.get()) {
                        currentTimeUs = time;
                        needRender = true;
                    } else if (time == 0 || time > currentTimeUs + frameIntervalUs) {
                        currentTimeUs = playbackClock.getTime();
                        needRender = true;
                    }
                }
                if (needRender) {
                    long renderTime = currentTimeUs;
                    // Progress is reported only during normal playback, not while paused or
                    // seeking.
                    if (!seekPending.get() && !paused.get()) {
                        sendPlayProgress(renderTime);
                    }
                    // The time-change callback fires only when the rendered time differs from the
                    // last one reported.
                    if (lastSeekTimeUs != renderTime) {
                        lastSeekTimeUs = renderTime;
                        sendTimeChanged(lastSeekTimeUs);
                    }
                    // Once the background layer reports its end, it is released and no longer
                    // drawn.
                    if (backgroundLayer != null) {
                        backgroundLayer.updateCurrentTime(renderTime);
                        if (backgroundLayer.isEnded()) {
                            backgroundLayer.resetRendering();
                            backgroundLayer = null;
                        }
                    }
                    // Every list is moved to the frame time before any layer updates, so all
                    // layers prepare the same instant.
                    this.concatLayers.updateTime(renderTime);
                    this.videoLayers.updateTime(renderTime);
                    this.audioLayers.seekAll(renderTime);
                    if (backgroundLayer != null) backgroundLayer.prepareFrame();
                    this.concatLayers.updateLayers();
                    this.videoLayers.updateLayers();
                    // A failed frame start reports an error and sets cancelled, which ends this
                    // loop and then run().
                    if (!LayerShader.beginFrame(bgRed, bgGreen, bgBlue, bgAlpha, 3)) {
                        this.sendError(1204);
                        cancelled.set(true);
                    } else {
                        this.windowSurface.makeCurrent();
                        CompositionBridge.shaderStep3(this.surfaceWidth, this.surfaceHeight);
                        GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
                        GlApi.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                        if (backgroundLayer != null) backgroundLayer.applyRenderState();
                        this.concatLayers.releaseLayers();
                        this.videoLayers.releaseLayers();
                        LayerShader.endFrame();
                        // The surface takes nanoseconds, so the microsecond frame time is
                        // multiplied by 1000.
                        this.windowSurface.setPresentationTime(renderTime * 1000);
                        this.windowSurface.swapBuffers();
                    }
                    // With previewLoop set, only the first frame rendered in this pass is followed
                    // by pause(), so it stays on screen until resume().
                    if (!loopedOnce && previewLoop) {
                        pause();
                        loopedOnce = true;
                    }
                    playCompLoop = false;
                } else {
                    EncodeUtil.sleepMillis(2);
                    playCompLoop = false;
                }
            }
            // Paused or seeking passes sleep 6 ms to avoid spinning.
            if (seekPending.get() || paused.get()) {
                EncodeUtil.sleepMillis(6);
            }
            // A pending seek ends here: the next render uses the target time, and the flag is
            // cleared so the seek applies once.
            if (seekPending.get() && seekTargetUs >= 0) {
                currentTimeUs = seekTargetUs;
                seekTargetUs = -1;
                seekPending.set(false);
            }
        }
        return true;
    }

    /**
     * Last time sent through sendTimeChanged(); -1 so the first frame always reports.
     */
    private long lastSeekTimeUs = -1;
    /**
     * Time of the frame last rendered or encoded; also the base the throttle compares against.
     */
    private long currentTimeUs = 0;

    /**
     * Logs the duration and each concat layer's start, length and transition start, under timeLock
     * so a recomputation cannot interleave.
     */
    public void printAllConcatLayerTime() {
        synchronized (this.timeLock) {
            LSOLog.i("*******************************************************************");
            LSOLog.i("*  ");

            LSOLog.i("*   composition duration :" + compositionDurationUs);
            for (int i = 0; i < concatLayers.layers.size(); i++) {
                LSOLayer layer = (LSOLayer) concatLayers.layers.get(i);
                LSOLog.i("*   NO." + i + " startTimeOfComp : " + layer.startTimeOfComp
                        + " layerDurationUs : " + layer.layerDurationUs + " overLapStartTimeOfComp : " + layer.getTransitionStartTimeOfComp());
            }

            LSOLog.i("*  ");
            LSOLog.i("*******************************************************************");
        }
    }

    /**
     * Each transition except the last one's overlaps the next layer. With lengths 5 s, 4 s and 6 s
     * and transitions 1 s and 0.5 s, the total is 15 − 1.5 = 13.5 s and the starts are 0, 5 − 1 =
     * 4 and 9 − 1.5 = 7.5 s. The clock duration is updated so playback ends at the new end.
     */
    final void updateLayerTimes() {
        // Read before taking the lock; it only decides whether to log the change.
        long oldDurationUs = compositionDurationUs;
        synchronized (this.timeLock) {
            long compTimeTotal = 0;
            long compTimeOverLapTotal = 0;
            for (int i = 0; i < concatLayers.layers.size(); i++) {
                LSOLayer layer = (LSOLayer) concatLayers.layers.get(i);
                compTimeTotal += layer.layerDurationUs;
                if (i < concatLayers.layers.size() - 1) {
                    compTimeOverLapTotal += layer.transitionDurationUs;
                }
            }
            this.compositionDurationUs = compTimeTotal - compTimeOverLapTotal;
            long currentTime = 0;
            long overLap = 0;
            for (LSOLayer layer: concatLayers.layers) {
                layer.startTimeOfComp = currentTime - overLap;
                currentTime += layer.layerDurationUs;
                overLap += layer.transitionDurationUs;
            }
            totalDuration = this.compositionDurationUs;
            if (playbackClock != null) playbackClock.setDuration(compositionDurationUs);
            if (oldDurationUs != compositionDurationUs) {
                LSOLog.d("composition time changed  now is(合成时间变化了,当前时间是):"
                        + compositionDurationUs);
            }
        }
    }

    /**
     * A replacement takes the old layer's index, and the old layer is removed and reset. Otherwise
     * insertIndex places the layer and advances, so a batch keeps its order: with insertIndex 2,
     * layers A and B land at 2 and 3. An index past the end appends, and -1 uses the list's own
     * add.
     */
    private void placeConcatLayer(LSOLayer layer) {
        if (replacedLayer != null && concatLayers.layers.contains(replacedLayer)) {
            int replaceIndex = concatLayers.layers.indexOf(replacedLayer);
            concatLayers.layers.add(replaceIndex, layer);
            concatLayers.layers.remove(replacedLayer);
            replacedLayer.resetRendering();
        } else {
            if (insertIndex >= 0) {
                if (concatLayers.layers.size() > insertIndex) {
                    concatLayers.layers.add(insertIndex, layer);
                } else {
                    concatLayers.layers.add(layer);
                }
                insertIndex++;
            } else {
                concatLayers.addLayer(layer);
            }
        }
    }

    /**
     * 1-based position and batch size used in add-progress reports; the encoder callback reads
     * these fields when it fires, so it sees their values at that moment.
     */
    int layerIndex = 0;
    private int concatLayerCount = 0;
    private int pendingIndex = 0;

    /**
     * Runs on the render thread. It pauses playback while a queued batch is placed, sized and
     * rendered, then resumes only if playback was not paused before, and reports completion with a
     * copy of the batch.
     */
    private void applyPendingLayers() throws Exception {
        synchronized (pendingLock) {
            if (pendingAdd.get()) {
                boolean fromPause = paused.get();
                pause();
                List layers = new ArrayList<LSOLayer>();
                layers.addAll(pendingLayers);
                if (pendingLayers != null && pendingLayers.size() > 0) {
                    concatLayerCount = pendingLayers.size();
                    for (int index = 0; index < concatLayerCount; index++) {
                        layerIndex = index + 1;
                        LSOLayer layer = (LSOLayer) pendingLayers.get(index);
                        if (paused.get()) {
                            layer.onEnter();
                        }
                        if (layer.isConcatVideoLayer() || layer.isVideoLayer()) {
                            VideoSliceSource source = null;
                            if (layer.isConcatVideoLayer()) {
                                source = ((LSOConcatVideoLayer) layer).getVideoSliceSource();
                                placeConcatLayer(layer);
                            } else {
                                source = ((LSOConcatVideoLayer) layer).getVideoSliceSource();
                                videoLayers.addLayer(layer);
                            }
                            // A source not yet encoded is encoded on the render thread's EGL
                            // context, with progress reported through its callback; an encoded one
                            // reports 100 at once.
                            if (!source.isEncodeDone()) {
                                source.setOnFinishCallback(new VideoSliceSource.onFinishCallback() {

                                    @Override
                                    public void onFinished(long progress) {
                                        sendAddVideoProgress((int) progress, layerIndex, concatLayerCount);
                                    }
                                });
                                source.startEncoder(eglCore);
                            } else {
                                sendAddVideoProgress(100, layerIndex, pendingLayers.size());
                            }
                            layer.setCompSize(compositionWidth, compositionHeight);
                            layer.setViewSize(this.surfaceWidth, this.surfaceHeight);
                            layer.render();
                            // Recomputed after each concat layer so the next one sees current
                            // start times.
                            updateLayerTimes();
                            layer.setListener(layerCallback);
                        } else if (layer.isMVLayer()) {
                            sendAddVideoProgress(0, 1, 1);
                            layer.setCompSize(compositionWidth, compositionHeight);
                            layer.setViewSize(this.surfaceWidth, this.surfaceHeight);
                            layer.render();
                            videoLayers.addLayer(layer);
                        } else {
                            placeConcatLayer(layer);
                            layer.setCompSize(compositionWidth, compositionHeight);
                            layer.setViewSize(this.surfaceWidth, this.surfaceHeight);
                            layer.render();
                            updateLayerTimes();
                            layer.setListener(layerCallback);
                        }
                    }
                    // Clearing the batch here and the flag below lets the async add methods accept
                    // new work.
                    pendingLayers = null;
                }
                pendingAdd.set(false);
                // Reset so the next batch appends unless an insert sets a position again.
                insertIndex = -1;
                if (!fromPause) {
                    resume();
                }
                sendAddVideoCompleted(layers);
            }
        }
    }

    /**
     * Seeking pauses playback, and the target waits until the playback loop or resume() applies it
     * to currentTimeUs.
     */
    public void seekToTimeUs(long timeUs) {
        if (playbackClock != null) {
            if (!paused.get()) pause();
            playbackClock.seekTo(timeUs);
            this.seekPending.set(true);
            this.seekTargetUs = timeUs;
        }
    }

    /**
     * Relies on playbackClock being set, which the constructor does.
     */
    public void pause() {
        paused.set(true);
        playbackClock.setPaused(true);
        concatLayers.setPaused(true);
        videoLayers.setPaused(true);
        audioLayers.setPlaying(false);
    }

    /**
     * A seek still pending is applied first, so playback resumes from the target.
     */
    public void resume() {
        if (playbackClock != null) {
            if (paused.get()) {
                if (this.seekPending.get() && seekTargetUs >= 0) {
                    currentTimeUs = seekTargetUs;
                    seekTargetUs = -1;
                }
                this.seekPending.set(false);
                paused.set(false);
                playbackClock.setPaused(false);
                concatLayers.setPaused(false);
                videoLayers.setPaused(false);
                audioLayers.setPlaying(true);
            }
        }
    }

    /**
     * Only acts once setup() has begun (state 602 or later). It returns at once; shutdown happens
     * on the render thread and in ConcatCancelTask.
     */
    public void cancel() {
        if (state.get() >= 602) {
            cancelled.set(true);
            renderThread = new Thread(new ConcatCancelTask(this));
            renderThread.start();
        }
    }

    private LSOBGBitmapLayer backgroundLayer;

    /**
     * The old background is queued for removal and the new one queued for adding, looping and
     * cropped to fill the composition. A null asset leaves everything unchanged and returns null.
     */
    public LSOBGBitmapLayer setBackGroundBitmapAsset(LSOBitmapAsset asset) {
        LSOBGBitmapLayer result = null;
        if (asset != null) {
            if (backgroundLayer != null) {
                if (backgroundLayers != null) {
                    backgroundLayers.queueRemove(backgroundLayer);
                }
                backgroundLayer = null;
            }
            backgroundLayer = new LSOBGBitmapLayer(asset);
            backgroundLayer.setCompSize(this.compositionWidth, this.compositionHeight);
            backgroundLayer.setViewSize(this.surfaceWidth, this.surfaceHeight);
            backgroundLayer.setLooping(true);
            backgroundLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
            backgroundLayers.queueAdd(backgroundLayer);
            backgroundLayer.initLayer();
            result = backgroundLayer;
        } else LSOLog.w("addBitmapLayer error byteBuffer is null");
        return result;
    }

    /**
     * Only accepted when no batch is pending and the layer to replace is active in the concat
     * list. A video asset becomes a concat video layer and a bitmap asset a bitmap layer; any
     * other asset queues an empty batch.
     */
    public boolean replaceConcatLayerListAsync(LSOAsset asset, LSOLayer replacedLayer, OnLanSongSDKAddVideoProgressListener listener) {
        if (!pendingAdd.get() && replacedLayer != null && concatLayers.isActive(replacedLayer)) {
            this.setOnAddVideoProgressListener(listener);
            this.replacedLayer = replacedLayer;
            List<LSOLayer> layers = new ArrayList<LSOLayer>();
            LSOLayer layer = null;
            if (asset.isVideoAsset()) {
                layer = new LSOConcatVideoLayer(getVideoSource((LSOVideoAsset) asset));
                layers.add(layer);
            } else if (asset.isBitmapAsset()) {
                layer = new LSOBitmapLayer((LSOBitmapAsset) asset);
                layers.add(layer);
            }
            synchronized (pendingLock) {
                pendingLayers = new ArrayList<LSOLayer>();
                pendingLayers.addAll(layers);
                pendingAdd.set(true);
            }
            return true;
        }
        LSOLog.e("replaceConcatLayerListAsync error .");
        return false;
    }

    /**
     * The insert index comes from the concat layer playing at timeUs. With starts 0, 4 and 7.5 s
     * and a third layer 6 s long, 12 s is 4.5 s into it (over half), so the index is 2; 8 s is 0.5
     * s in, so it drops to 1. Results of 0 or below, or no layer at timeUs, give index 0.
     */
    public boolean insertConcatLayerListAsync(List assets, long timeUs, OnLanSongSDKAddVideoProgressListener listener) {
        if (pendingAdd.get()) {
            LSOLog.e("正在加载其他视频文件, 请再增加完毕后在操作.");
            return false;
        }
        this.setOnAddVideoProgressListener(listener);
        int index = 0;
        LSOLayer currentLayer = getCurrentConcatLayerByTime(timeUs);
        if (currentLayer != null) {
            long layerTime = timeUs - currentLayer.startTimeOfComp;
            int layerPosition = concatLayers.layers.indexOf(currentLayer);
            if (layerTime <= currentLayer.layerDurationUs / 2) {
                layerPosition--;
            }
            if (layerPosition > 0) {
                index = layerPosition;
            }
        }
        insertIndex = index;
        List<LSOLayer> layers = new ArrayList<LSOLayer>();
        for (Object asset : assets) {
            LSOLayer layer = null;
            if (((LSOAsset) asset).isVideoAsset()) {
                layer = new LSOConcatVideoLayer(getVideoSource((LSOVideoAsset) asset));
                layers.add(layer);
            } else if (((LSOAsset) asset).isBitmapAsset()) {
                layer = new LSOBitmapLayer((LSOBitmapAsset) asset);
                layers.add(layer);
            }
        }
        synchronized (pendingLock) {
            pendingLayers = new ArrayList<LSOLayer>();
            pendingLayers.addAll(layers);
            pendingAdd.set(true);
        }
        return true;
    }

    /**
     * Leaves insertIndex as it is, so unless an earlier insert set it, the batch is appended in
     * the given order.
     */
    public boolean addConcatLayerListAsync(List assets, OnLanSongSDKAddVideoProgressListener listener) {
        if (pendingAdd.get()) {
            LSOLog.e("正在加载其他视频文件, 请再增加完毕后在操作.");
            return false;
        }
        this.setOnAddVideoProgressListener(listener);
        List<LSOLayer> layers = new ArrayList<LSOLayer>();
        for (Object asset : assets) {
            LSOLayer layer = null;
            if (((LSOAsset) asset).isVideoAsset()) {
                layer = new LSOConcatVideoLayer(getVideoSource((LSOVideoAsset) asset));
                layers.add(layer);
            } else if (((LSOAsset) asset).isBitmapAsset()) {
                layer = new LSOBitmapLayer((LSOBitmapAsset) asset);
                layers.add(layer);
            }
        }
        synchronized (pendingLock) {
            pendingLayers = new ArrayList<LSOLayer>();
            pendingLayers.addAll(layers);
            pendingAdd.set(true);
        }
        return true;
    }

    /**
     * Waits up to one second for the last cancel task before storing the size; layers created or
     * applied afterwards read the new size.
     */
    public void updateCompositionSize(int width, int height) {
        if (renderThread != null) {
            try {
                renderThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            renderThread = null;
        }
        this.compositionWidth = width;
        this.compositionHeight = height;
    }

    /**
     * Queued on both lists and applied by the render thread on its next flush; a change to the
     * concat list then triggers a time recomputation.
     */
    public void removeLayer(LSOLayer layer) {
        if (videoLayers != null) {
            videoLayers.queueRemove(layer);
        }
        if (concatLayers != null) {
            concatLayers.queueRemove(layer);
        }
    }

    /**
     * Background and audio layers are not affected.
     */
    public void removeAllLayers() {
        if (videoLayers != null) {
            videoLayers.requestRelease();
        }
        if (concatLayers != null) {
            concatLayers.requestRelease();
        }
    }

    private AtomicBoolean exporting = new AtomicBoolean(false);
    private int exportWidth = 0;
    private int exportHeight = 0;
    private AudioLayerManager audioMixer;
    private String exportOutputPath;

    /**
     * Only allowed while previewing (604); the playback loop sees the flag and returns, and run()
     * then calls runExportLoop().
     */
    public void startExport() {
        if (this.exporting.get()) return;
        if (state.get() == 604) {
            this.exporting.set(true);
        } else LSOLog.e("play error.  code is 20014");
    }

    /**
     * Non-positive sizes are ignored and no export starts; 0 stored sizes fall back to the
     * composition size.
     */
    public void startExport(int outWidth, int outHeight) {
        if (outWidth > 0 && outHeight > 0) {
            this.exportWidth = outWidth;
            this.exportHeight = outHeight;
            startExport();
        }
    }

    /**
     * The first call after setup() ends standby by setting 604; later calls resume if paused. An
     * unusable surface reports an error instead.
     */
    public void startPreview(boolean loop) {
        if (this.surface != null && this.surface.isValid()) {
            this.previewLoop = loop;
            if (exporting.get()) {
                LSOLog.e("startPreview error.  exporting.  code is 20013");
                return;
            }
            if (this.state.get() == 603) {
                this.state.set(604);
            } else if (!isPlaying()) {
                this.resume();
            } else {
                LSOLog.e("play error.  code is 20013");
            }
        } else {
            this.notifyError(1206);
        }
    }

    public boolean isExporting() {
        return this.exporting.get();
    }

    /**
     * Encodes the timeline off-screen frame by frame, not in real time. The audio of every layer
     * is mixed separately, and the mixed audio is merged into the video unless the export was
     * cancelled. It clears exporting on each exit path, which sends run() back to playback.
     */
    private boolean runExportLoop() throws Exception {
        if (this.exportWidth == 0 || this.exportHeight == 0) {
            this.exportWidth = compositionWidth;
            this.exportHeight = compositionHeight;
        }
        if (backgroundLayer != null) {
            backgroundLayer.onLayerReady();
            backgroundLayer.setEncodeSize(exportWidth, exportHeight);
        }
        this.videoLayers.updateSize(this.exportWidth, this.exportHeight);
        this.concatLayers.updateSize(this.exportWidth, this.exportHeight);
        // Preview audio is muted so only the mixer produces the export's sound.
        audioLayers.muteAll();
        audioMixer = new AudioLayerManager();
        audioMixer.setMediaLayerByHandle(compositionDurationUs);
        // Each overlay, concat and audio layer contributes its audio at its start time in the
        // composition; overlays and audio layers keep their looping flag.
        for (LSOLayer layer : videoLayers.layers) {
            AudioLayer audioLayer = audioMixer.addAudioLayer(layer.getExtraInfo(), layer.startTimeOfComp, 0, -1);
            if (audioLayer != null) {
                audioLayer.setVolume(layer.getAudioVolume());
                audioLayer.setLooping(layer.isLoopEnabled());
            }
        }
        for (LSOLayer layer : concatLayers.layers) {
            AudioLayer audioLayer = audioMixer.addAudioLayer(layer.getExtraInfo(), layer.startTimeOfComp, 0, -1);
            if (audioLayer != null) audioLayer.setVolume(layer.getAudioVolume());
        }
        for (LSOAudioLayer layer : audioLayers.activeLayers) {
            AudioLayer audioLayer = audioMixer.addAudioLayer(layer.getFilePath(), layer.getStartTimeOfComp(), 0, -1);
            if (audioLayer != null) {
                audioLayer.setVolume(layer.getAudioVolume());
                audioLayer.setLooping(layer.isLooping());
            }
        }
        audioMixer.releaseResources();
        EncoderSession encoder = new EncoderSession();
        encoder.initEncoder();
        exportOutputPath = FileUtils2.newTempFilePath();
        // A frame rate of 0 falls back to 25 fps.
        int encodeFrameRate = frameRate == 0 ? 25 : frameRate;
        encoder.prepareEncoder(this.eglCore, this.exportWidth, this.exportHeight, this.encoderBitRate, encodeFrameRate, exportOutputPath);
        encoder.drain();
        CompositionBridge.shaderStep3(this.exportWidth, this.exportHeight);
        GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
        GlApi.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        LayerShader.setup();
        this.currentTimeUs = 0;
        encoder.drawFrame();
        boolean firstLoop = true;
        int count = 0;
        // The time steps up to and including the composition duration, so the last frame lands on
        // or just before the end.
        while (this.exporting.get() && !this.cancelled.get() && currentTimeUs <= compositionDurationUs) {
            if (!LayerShader.beginFrame(bgRed, bgGreen, bgBlue, bgAlpha, 3)) {
                this.sendError(1204);
                LayerShader.release();
                encoder.release();
                this.exporting.set(false);
                return false;
            }
            sendExportProgress(currentTimeUs);
            if (backgroundLayer != null) backgroundLayer.updateCurrentTime(currentTimeUs);
            this.concatLayers.updateTime(currentTimeUs);
            this.videoLayers.updateTime(currentTimeUs);
            if (backgroundLayer != null) backgroundLayer.prepareFrame();
            this.concatLayers.updateLayers();
            this.videoLayers.updateLayers();
            CompositionBridge.shaderStep3(this.exportWidth, this.exportHeight);
            GlApi.setClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
            GlApi.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (backgroundLayer != null) backgroundLayer.applyRenderState();
            this.concatLayers.releaseLayers();
            this.videoLayers.releaseLayers();
            LayerShader.endFrame();
            if (currentTimeUs > compositionDurationUs) {
                currentTimeUs = compositionDurationUs;
            }
            encoder.encodeFrame(currentTimeUs);
            if (!firstLoop) {
                long encodeDurationMS = encoder.getEncodedDurationUs();
                // A result of -2 is reported as an error, but encoding continues.
                if (encodeDurationMS == -2) {
                    this.sendError(1200);
                }
            }
            firstLoop = false;
            count += 1;
            // Time is derived from the frame count rather than summed, so rounding does not add
            // up: at 30 fps, frame 3 is exactly 100000 µs.
            currentTimeUs = 1000000 * ((long) count) / (frameRate != 0 ? frameRate : 25);
        }
        encoder.getNextPtsUs();
        LayerShader.release();
        encoder.release();
        this.exporting.set(false);
        // A cancelled export deletes its partial file. Otherwise the merged file is reported if
        // the audio exists and the merge succeeds, else the video-only file.
        if (this.cancelled.get()) {
            FileUtils2.deleteFile(exportOutputPath);
        } else {
            String audioPath = audioMixer.awaitOutputPath();
            String targetPath = FileUtils2.newTempFilePath();
            if (FileUtils2.fileExist(audioPath) && DrawPadAllRunnable2.mergeAudioVideo(exportOutputPath, audioPath, targetPath)) {
                FileUtils2.deleteFile(exportOutputPath);
                sendExportCompleted(targetPath);
            } else {
                sendExportCompleted(exportOutputPath);
            }
        }
        return true;
    }

    /**
     * Set by seekToTimeUs() and cleared when the playback loop or resume() applies seekTargetUs;
     * -1 means no target.
     */
    private AtomicBoolean seekPending = new AtomicBoolean(false);
    private long seekTargetUs = -1;

    public long getCurrentTimeUs() {
        return currentTimeUs;
    }

    /**
     * The clock's duration is preferred; updateLayerTimes() keeps it equal to
     * compositionDurationUs.
     */
    public long getDurationUs() {
        if (this.playbackClock != null) return this.playbackClock.getDuration();
        return compositionDurationUs;
    }

    /**
     * The range is half-open, and during an overlap the earlier layer in the list wins: with
     * layers at 0–5 s and 4–8 s, 4.5 s returns the first.
     */
    public LSOLayer getCurrentConcatLayerByTime(long timeUs) {
        for (LSOLayer layer: concatLayers.layers) {
            long startTime = layer.startTimeOfComp;
            if (timeUs >= startTime && timeUs < startTime + layer.layerDurationUs) {
                return layer;
            }
        }
        LSOLog.e("getCurrentConcatLayerByTime error. not found time :" + timeUs);
        return null;
    }

    /**
     * Callers get a copy, so changing the returned list does not reorder the timeline.
     */
    public List getConcatLayers() {
        if (concatLayers != null) {
            return concatLayers.copyLayers();
        }
        return null;
    }

    public void removeAudioLayer(LSOAudioLayer layer) {
        if (layer != null) audioLayers.removePendingLayer(layer);
    }

    /**
     * Returns null when the file cannot be prepared. The layer starts paused unless playback is
     * running, and takes the current export flag; it is added on the render thread's next flush.
     */
    public LSOAudioLayer addAudioLayer(String path, long startTimeOfComp) {
        LSOAudioLayer resultLayer = null;
        BoxMediaInfo info = new BoxMediaInfo(path);
        if (info.prepare()) {
            LSOAudioLayer layer = new LSOAudioLayer(info, !isPlaying());
            layer.initAudio();
            layer.setStartTimeOfComp(startTimeOfComp);
            if (!isPlaying()) layer.pause();
            layer.setExporting(exporting.get());
            audioLayers.addPendingLayer(layer);
            resultLayer = layer;
        }
        return resultLayer;
    }

    public void removeALLAudioLayer() {
        if (audioLayers != null) audioLayers.requestClear();
    }

    /**
     * Overlays take the current composition and view sizes at creation and join the overlay list
     * on the next flush; a null bitmap returns null.
     */
    public LSOBitmapLayer addBitmapLayer(Bitmap bitmap, long startTimeUs) {
        LSOBitmapLayer result = null;
        if (bitmap != null) {
            LSOBitmapLayer layer = new LSOBitmapLayer(bitmap);
            layer.setCompSize(this.compositionWidth, this.compositionHeight);
            layer.setViewSize(this.surfaceWidth, this.surfaceHeight);
            layer.setStartTimeOfComp(startTimeUs);
            videoLayers.queueAdd(layer);
            layer.initLayer();
            result = layer;
        } else LSOLog.w("addBitmapLayer error byteBuffer is null");
        return result;
    }

    public LSOBitmapLayer addBitmapLayer(LSOBitmapAsset asset, long startTimeUs) {
        LSOBitmapLayer result = null;
        if (asset != null) {
            LSOBitmapLayer layer = new LSOBitmapLayer(asset);
            layer.setCompSize(this.compositionWidth, this.compositionHeight);
            layer.setViewSize(this.surfaceWidth, this.surfaceHeight);
            layer.setStartTimeOfComp(startTimeUs);
            videoLayers.queueAdd(layer);
            layer.initLayer();
            result = layer;
        } else LSOLog.w("addBitmapLayer error byteBuffer is null");
        return result;
    }

    public LSOGifLayer addGifLayer(LSOGifAsset gifAsset, long startTimeUs) {
        LSOGifLayer result = null;
        if (gifAsset != null) {
            LSOGifLayer layer = new LSOGifLayer(gifAsset);
            layer.setCompSize(this.compositionWidth, this.compositionHeight);
            layer.setViewSize(this.surfaceWidth, this.surfaceHeight);
            layer.setStartTimeOfComp(startTimeUs);
            videoLayers.queueAdd(layer);
            layer.initLayer();
            layer.setListener(this.layerCallback);
            result = layer;
        }
        return result;
    }

    /**
     * The layer is created only for a non-empty list; otherwise null is returned.
     */
    public LSOBitmapListLayer addBitmapListLayerFromBitmaps(List bitmaps, long durationUs, long startTimeUs) {
        LSOBitmapListLayer result = null;
        if (bitmaps != null && bitmaps.size() > 0) {
            LSOBitmapListLayer layer = new LSOBitmapListLayer(bitmaps, durationUs);
            layer.setCompSize(this.compositionWidth, this.compositionHeight);
            layer.setViewSize(this.surfaceWidth, this.surfaceHeight);
            layer.setStartTimeOfComp(startTimeUs);
            videoLayers.queueAdd(layer);
            layer.initLayer();
            layer.setListener(this.layerCallback);
            result = layer;
        }
        return result;
    }

    /**
     * The first path's frame sets the layer's width and height; a missing file or an unreadable
     * frame returns null.
     */
    public LSOBitmapListLayer addBitmapListLayerFromPaths(List<String> bitmapPaths, long durationUs, long startTimeUs) {
        LSOBitmapListLayer result = null;
        if (bitmapPaths != null && bitmapPaths.size() > 0) {
            String path = bitmapPaths.get(0);
            if (FileUtils2.fileExist(path)) {
                Bitmap bitmap = EncodeUtil.videoFrameBitmap(path);
                if (bitmap != null) {
                    LSOBitmapListLayer layer = new LSOBitmapListLayer(bitmapPaths, durationUs, bitmap.getWidth(), bitmap.getHeight());
                    layer.setCompSize(this.compositionWidth, this.compositionHeight);
                    layer.setViewSize(this.surfaceWidth, this.surfaceHeight);
                    layer.setStartTimeOfComp(startTimeUs);
                    videoLayers.queueAdd(layer);
                    layer.initLayer();
                    layer.setListener(this.layerCallback);
                    result = layer;
                }
            }
        }
        return result;
    }

    /**
     * Goes through the same pending path as the concat batches, so it is refused while another
     * batch is pending and is applied by the render thread.
     */
    public boolean addVideoLayerAsync(LSOVideoAsset asset, long startTime, OnLanSongSDKAddVideoProgressListener listener) {
        if (pendingAdd.get()) {
            LSOLog.e("正在加载其他视频文件, 请再增加完毕后在操作.");
            return false;
        }
        LSOLayer layer = new LSOConcatVideoLayer(getVideoSource(asset));
        this.setOnAddVideoProgressListener(listener);
        layer.setStartTimeOfComp(startTime);
        synchronized (pendingLock) {
            pendingLayers = new ArrayList<LSOLayer>();
            pendingLayers.add(layer);
            pendingAdd.set(true);
        }
        return true;
    }

    /**
     * Applied through applyPendingLayers(), where an MV layer joins the overlay list and reports
     * progress 0 of 1/1.
     */
    public boolean addMVLayerAsync(LSOMVAsset mvAsset, long startTimeOfComp, OnLanSongSDKAddVideoProgressListener listener) {
        if (pendingAdd.get()) {
            LSOLog.e("正在加载其他视频文件, 请再增加完毕后在操作.");
            return false;
        }
        LSOLayer layer = new LSOMVLayer(mvAsset);
        layer.setStartTimeOfComp(startTimeOfComp);
        this.setOnAddVideoProgressListener(listener);
        synchronized (pendingLock) {
            pendingLayers = new ArrayList<LSOLayer>();
            pendingLayers.add(layer);
            pendingAdd.set(true);
        }
        return true;
    }

    // Reuses a cached source for the same asset path, otherwise creates and registers a new one.
    private static VideoSliceSource getVideoSource(LSOVideoAsset video) {
        // The duration is even-aligned, but it is only registered when the asset enables caching;
        // otherwise 0 is registered.
        int alignedDuration = EncodeUtil.alignToEven((int) video.durationUs);
        VideoSliceSource source = null;
        if (!CacheRegistry.getInstance().removeExpired(video.path)) {
            source = new VideoSliceSource(video, video.path);
            int videoDurationUs = 0;
            if (video.cacheEnabled) {
                videoDurationUs = alignedDuration;
            }
            CacheRegistry.getInstance().addEntry(video.path, videoDurationUs, source);
        } else {
            source = CacheRegistry.getInstance().findEntry(video.path).resource;
        }
        return source;
    }
}
