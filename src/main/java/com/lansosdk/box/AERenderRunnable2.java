/*
 * Renders a stack of layers (AE animations, videos, MV pairs, segment lists, bitmaps and one
 * overlay) frame by frame on its own GL thread. Each frame's pixels go with a microsecond
 * timestamp to an AeSliceRenderer2, from which other threads read frames back. The add methods
 * collect layers and set duration, frame interval and frame rate. prepareLayers settles the canvas
 * size and applies it to every layer before start, since run sizes the surface and buffers from
 * width and height. stop blocks on lock until run calls signalReady, which run does after warm-up
 * and again once everything is released.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import com.lansosdk.LanSongAe.LSOAeDrawable;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AERenderRunnable2 implements Runnable {
    /**
     * Frame store created in run and started on its own thread; null until then, so every reader
     * method returns its empty result before the render thread has begun.
     */
    private AeSliceRenderer2 source;
    private EglSurface glRenderer;
    private IntBuffer pixelBuffer;
    /**
     * Holds one frame read from GL, rowStride*height bytes; each successful read overwrites it
     * before it is pushed to the source.
     */
    private byte[] frameBytes;
    private PixelReader readBuffer;
    private FrameCallback frameCallback;
    /**
     * Set by run once the EGL surface is current; start returns whatever it holds at the moment of
     * the call.
     */
    private boolean ready;
    private final Object lock = new Object();
    /**
     * Cleared by stop before waiting and set by signalReady, so stop waits for a signal sent after
     * its own call.
     */
    private volatile boolean notified = false;

    /**
     * Set by start and cleared by stop; the render loop runs only while it is true.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Makes prepareLayers do its work only once, after the first successful call.
     */
    private AtomicBoolean prepared;
    /**
     * Set once the render thread leaves its loop, on success or failure; isReadFinished,
     * isQueueEmpty and waitForFinish depend on it.
     */
    private AtomicBoolean finished;
    private String audioPath;

    private long startTime;
    private long totalRenderTime;
    private int renderedCount;

    /**
     * Timestamp in microseconds of the latest frame; it advances by frameIntervalUs only when a
     * pixel read succeeds.
     */
    private long currentTime;
    /**
     * Output length in microseconds, set by the add methods and clamped to maxDuration when that
     * is set.
     */
    private long durationUs;
    /**
     * Microseconds per frame, 1,000,000 divided by the frame rate; for example 25 fps gives
     * 40,000.
     */
    private long frameIntervalUs;
    /**
     * Upper limit in microseconds, compared with durationUs and currentTime; 0 means no limit.
     */
    private long maxDuration;
    /**
     * Frame rate rounded to the nearest integer by adding 0.5 and truncating, so 29.97 becomes 30.
     */
    private int frameRate;
    /**
     * Starts at 300; addBeff and addSegmentLayer replace it with their drawables' frame counts.
     */
    private int frameCount;
    /**
     * frameLimit is how many preview callbacks setFrameLimit asked for, and frameIndex is how many
     * have been sent.
     */
    private int frameLimit;
    private int frameIndex;
    /**
     * readErrors counts failed readBackupFrame reads and returns to 0 after a successful one;
     * readErrorCount counts failed pixel reads in processFrame.
     */
    private int readErrors;
    private int readErrorCount;

    private int width;
    private int height;

    /**
     * frameStep is the preview spacing in microseconds; nextFrameTime is the time the next preview
     * callback waits for, starting at 0.
     */
    private long frameStep;
    private int nextFrameTime;

    private PtsCallback progressListener;

    /**
     * aeLayers holds every AE, video, MV and segment layer; bitmapLayers holds still and sequence
     * bitmap layers.
     */
    private ArrayList aeLayers;
    private ArrayList bitmapLayers;
    /**
     * Only one overlay exists; addOverlayLayer replaces it, and overlayPosition is applied when
     * run initialises it.
     */
    private BitmapLayer overlayLayer;
    private LSOLayerPosition overlayPosition;

    /**
     * Accepts the drawable only while not running and when it has layers and is not released;
     * otherwise it returns null. An accepted drawable's frame count replaces frameCount. Duration,
     * interval and rate come from it only when no duration is set yet; for example a 2,000 ms
     * composition at 30 fps gives 2,000,000 us, 33,333 us and 30. The new layer is sized to the
     * composition and scaled to the canvas.
     */
    public final AEJsonLayer addBeff(LSOAeDrawable drawable) {
        if (!this.running.get() && null != drawable && null != drawable.getComposition().getLayers() && !drawable.isReleased()) {
            this.frameCount = drawable.getFrameCount();

            if (this.durationUs == 0) {
                this.durationUs = drawable.getComposition().getDurationMs() * 1000L;
                if (this.frameIntervalUs == 0) {
                    this.frameIntervalUs = (long) (1000000.0f / drawable.getFrameRate());
                }
                if (this.frameRate == 0) {
                    this.frameRate = (int) (drawable.getFrameRate() + 0.5f);
                }
            }
            AEJsonLayer jsonLayer = new AEJsonLayer(drawable.getComposition(), drawable.getComposition().getWidth(), drawable.getComposition().getHeight());
            this.aeLayers.add(jsonLayer);
            jsonLayer.setScaledToPadSize();
            return jsonLayer;
        }
        return null;
    }

    /**
     * Wraps a non-empty bitmap list in one BitmapLayer built with intervalNs and loop; a null or
     * empty list gives null, and the layer is marked autoRelease.
     */
    public final BitmapLayer addBitmapSequenceLayer(ArrayList bitmaps, long intervalNs, boolean loop) {
        if (bitmaps != null && bitmaps.size() > 0) {
            BitmapLayer bitmapLayer = new BitmapLayer(bitmaps, intervalNs, loop);
            bitmapLayer.autoRelease = true;
            this.bitmapLayers.add(bitmapLayer);
            return bitmapLayer;
        }
        return null;
    }

    /**
     * Values of 1000 or less are ignored. durationUs is clamped at once, and getTotalDuration and
     * run clamp again, so a later layer that raises durationUs is still limited.
     */
    public final void setMaxDuration(long maxDuration) {
        if (maxDuration > 1000) {
            this.maxDuration = maxDuration;
            if (this.durationUs > this.maxDuration) {
                this.durationUs = this.maxDuration;
            }
        }
    }

    /**
     * Needs a bitmap with positive width and height and a renderer that is not running; otherwise
     * it returns null. A second call replaces the earlier overlay.
     */
    public final BitmapLayer addOverlayLayer(Bitmap bitmap, LSOLayerPosition position) {
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            if (this.running.get()) {
                return null;
            }
            this.overlayLayer = new BitmapLayer(bitmap);
            this.overlayPosition = position;
            this.overlayLayer.autoRelease = true;
            return this.overlayLayer;
        }
        return null;
    }

    /**
     * Adds a still bitmap as a layer; a null or zero-sized bitmap gives null.
     */
    public final BitmapLayer addBitmapLayer(Bitmap bitmap) {
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            BitmapLayer bitmapLayer = new BitmapLayer(bitmap);
            bitmapLayer.autoRelease = true;
            this.bitmapLayers.add(bitmapLayer);
            return bitmapLayer;
        }
        return null;
    }

    /**
     * Unlike the other add methods, a prepared video always overwrites width, height, duration and
     * interval, so the last video added sets them; frame rate is kept if already set. For example
     * a 10.5 s, 25 fps video gives 10,500,000 us and 40,000 us. If the file has audio, its path
     * becomes the audio path. When prepare fails, an error is logged and null returned.
     */
    public final AEVideoLayer addVideoLayer(String videoPath) {
        BoxMediaInfo videoInfo = new BoxMediaInfo(videoPath);
        if (videoInfo.prepare()) {
            this.width = videoInfo.getWidth();
            this.height = videoInfo.getHeight();
            this.durationUs = (long) (videoInfo.vDuration * 1000000.0f);
            this.frameIntervalUs = (long) (1000000.0f / videoInfo.vFrameRate);
            if (this.frameRate == 0) {
                this.frameRate = (int) (videoInfo.vFrameRate + 0.5f);
            }

            AEVideoLayer videoLayer = new AEVideoLayer(videoInfo, this.width, this.height, null, DrawPadUpdateMode.AUTO_FLUSH);
            this.aeLayers.add(videoLayer);
            videoLayer.setScaledToPadSize();
            if (videoInfo.hasAudio()) {
                this.audioPath = videoPath;
            }
            return videoLayer;
        }
        LSOLog.e("AERender addBgVideoLayer error. input prepare error." + videoPath);
        return null;
    }

    /**
     * Both files must prepare and the renderer must not be running, else null. Duration, interval
     * and rate come from the first video only if no duration is set. The audio path is the first
     * file if it has audio, otherwise the second if that has audio.
     */
    public final AEMVLayer addMvLayer(String videoPath, String overlayPath) {
        if (videoPath == null || overlayPath == null) {
            return null;
        }
        BoxMediaInfo videoInfo = new BoxMediaInfo(videoPath);
        BoxMediaInfo overlayInfo = new BoxMediaInfo(overlayPath);
        if (videoInfo.prepare() && overlayInfo.prepare()) {
            if (this.running.get()) {
                return null;
            }
            AEMVLayer mvLayer = new AEMVLayer(videoInfo, overlayInfo);
            if (this.durationUs == 0) {
                this.durationUs = (long) (videoInfo.vDuration * 1000000.0f);
                this.frameIntervalUs = (long) (1000000.0f / videoInfo.vFrameRate);
                if (this.frameRate == 0) {
                    this.frameRate = (int) (videoInfo.vFrameRate + 0.5f);
                }
            }
            mvLayer.setScaledToPadSize();
            this.aeLayers.add(mvLayer);
            if (videoInfo.hasAudio()) {
                this.audioPath = videoPath;
            } else if (overlayInfo.hasAudio()) {
                this.audioPath = overlayPath;
            }
            return mvLayer;
        }
        return null;
    }

    /**
     * Sums the durations of all drawables with layers, for example 3,000 ms and 4,500 ms give
     * 7,500,000 us, and raises durationUs to that sum only if it is larger. Interval, rate and
     * size come from the first usable drawable when not set already. frameCount becomes the sum
     * over the whole list. Returns null when running, when the list is null or empty, or when no
     * drawable has layers.
     */
    public final AESegmentLayer addSegmentLayer(List list) {
        if (this.running.get() || list == null || list.size() == 0) {
            return null;
        }
        boolean hasValid = false;
        int totalFrames = 0;
        long totalDuration = 0;
        for (LSOAeDrawable drawable : (List<LSOAeDrawable>) list) {
            totalFrames += drawable.getFrameCount();
            if (drawable != null && drawable.getComposition().getLayers() != null) {
                totalDuration += drawable.getComposition().getDurationMs() * 1000L;
                if (this.frameIntervalUs == 0) {
                    this.frameIntervalUs = (long) (1000000.0f / drawable.getFrameRate());
                }
                if (this.frameRate == 0) {
                    this.frameRate = (int) (drawable.getFrameRate() + 0.5f);
                }
                if (this.width == 0 || this.height == 0) {
                    this.width = drawable.getWidth();
                    this.height = drawable.getHeight();
                }
                hasValid = true;
            }
        }
        this.frameCount = totalFrames;
        LSOLog.d(" AESegment  list : get total duration is :" + totalDuration + " list size:" + list.size());
        if (totalDuration > this.durationUs) {
            this.durationUs = totalDuration;
        }
        if (hasValid) {
            AESegmentLayer segmentLayer = new AESegmentLayer(list, this.width, this.height);
            segmentLayer.setScaledToPadSize();
            this.aeLayers.add(segmentLayer);
            return segmentLayer;
        }
        return null;
    }

    /**
     * Spreads count preview callbacks evenly over the duration, so the duration must already be known.
     * If count <= 0 or there is no duration, the previous setting stays. For example, 10,000,000 us
     * and 5 frames gives a step of 2,000,000 us.
     */
    public final void setFrameLimit(int count, FrameCallback frameCallback) {
        if (count > 0 && this.durationUs > 0) {
            this.frameStep = this.durationUs / count;
            this.frameCallback = frameCallback;
            this.frameIndex = 0;
            this.frameLimit = count;
        }
    }

    /**
     * The listener gets currentTime after each frame of the main loop, not for warm-up frames.
     */
    public final void setProgressListener(PtsCallback ptsCallback) {
        this.progressListener = ptsCallback;
    }

    /**
     * All sizes, rates and durations start at 0 so the add methods can tell what is still unset;
     * the overlay position defaults to LEFT_TOP.
     */
    public AERenderRunnable2() {
        readBuffer = null;
        frameBytes = null;
        frameCallback = null;
        readErrors = 0;
        progressListener = null;

        prepared = new AtomicBoolean(false);
        finished = new AtomicBoolean(false);

        width = 0;
        height = 0;
        frameRate = 0;

        maxDuration = 0;

        aeLayers = new ArrayList();
        bitmapLayers = new ArrayList();
        overlayLayer = null;
        overlayPosition = LSOLayerPosition.LEFT_TOP;

        frameIntervalUs = 0;
        currentTime = 0;
        durationUs = 0;
        frameCount = 300;
        nextFrameTime = 0;
        frameLimit = 0;

        frameIndex = 0;

        readErrorCount = 0;
        ready = false;

        running.set(false);
    }

    /**
     * Draws one frame at timeUs. All layers are prepared first and then drawn in this order: AE
     * layers, bitmap layers, overlay. Later layers paint over earlier ones. Throws IOException if
     * beginFrame fails.
     */
    private void drawLayers(long timeUs) throws IOException {
        // Clears to opaque black before any layer draws; a failed begin aborts the frame through
        // IOException, which ends run through its catch block.
        if (!LayerShader.beginFrame(0.0f, 0.0f, 0.0f, 1.0f, 3)) {
            throw new IOException("AE build layer error. maybe not Permission");
        }

        Iterator it = this.aeLayers.iterator();
        while (it.hasNext()) {
            Layer layer = (Layer) it.next();
            // MV layers decode their next frame before drawFrame uses it.
            if (layer instanceof AEMVLayer) {
                ((AEMVLayer) layer).decodeFrame();
            }
            layer.drawFrame();
            layer.prepareTransform();
        }
        Iterator it2 = this.bitmapLayers.iterator();
        while (it2.hasNext()) {
            BitmapLayer bitmapLayer = (BitmapLayer) it2.next();
            bitmapLayer.drawFrame();
            bitmapLayer.prepareTransform();
        }
        if (this.overlayLayer != null) {
            this.overlayLayer.drawFrame();
            this.overlayLayer.prepareTransform();
        }

        Iterator it3 = this.aeLayers.iterator();
        while (it3.hasNext()) {
            Layer aeLayer = (Layer) it3.next();
            aeLayer.onDraw();
            aeLayer.setCurrentTime(timeUs);
            aeLayer.finishTransform();
        }
        Iterator it4 = this.bitmapLayers.iterator();
        while (it4.hasNext()) {
            Layer bitmapLayer = (Layer) it4.next();
            bitmapLayer.onDraw();
            bitmapLayer.setCurrentTime(timeUs);
            bitmapLayer.finishTransform();
        }

        if (this.overlayLayer != null) {
            this.overlayLayer.onDraw();
            this.overlayLayer.setCurrentTime(timeUs);
            this.overlayLayer.finishTransform();
        }
        LayerShader.endFrame();
    }

    /**
     * The limit is reached when timeUs reaches maxDuration, for example 5,000,000 us of 5,000,000.
     * Otherwise only the first AEJsonLayer or AESegmentLayer in the list decides; with neither,
     * the render ends only through maxDuration or stop.
     */
    private boolean isFinished(long timeUs) {
        if (this.maxDuration > 0 && timeUs >= this.maxDuration) {
            return true;
        }
        Iterator it = this.aeLayers.iterator();
        while (it.hasNext()) {
            Layer layer = (Layer) it.next();
            if (layer instanceof AEJsonLayer) {
                return ((AEJsonLayer) layer).isAnimationFinished();
            }
            if (layer instanceof AESegmentLayer) {
                return ((AESegmentLayer) layer).isFinished();
            }
        }
        return false;
    }

    /**
     * Reads the drawn pixels into frameBytes. On success currentTime grows before the push, so at
     * 25 fps the first frame is stored with 40,000 us. A preview is sent once currentTime reaches
     * nextFrameTime, which then moves one frameStep on; with a 2,000,000 us step the first
     * successful read sends one, and the next goes at 2,000,000 us or later.
     */
    private void processFrame() {
        if (this.readBuffer.readPixels(this.frameBytes)) {
            this.currentTime += this.frameIntervalUs;
            if (this.source != null) {
                this.source.pushFrame(this.frameBytes, this.currentTime);
            }
            // 按固定间隔回调预览帧
            if (this.frameCallback != null && this.currentTime >= this.nextFrameTime && this.frameIndex < this.frameLimit) {
                this.nextFrameTime = (int) (this.nextFrameTime + this.frameStep);
                this.frameIndex = (this.frameIndex + 1);
                FrameData frameData = new FrameData(this.width, this.height, this.frameBytes);
                this.frameCallback.onFrame(frameData);
            }

        } else {
            // Failures are counted; logging starts from the fourth one, when the count is already
            // above 2.
            if (this.readErrorCount > 2) {
                LSOLog.e("AERender read data error....");
            }
            this.readErrorCount++;
        }
    }

    /**
     * notified is set under the lock so stop's wait loop can tell a real signal from a spurious
     * wakeup.
     */
    private void signalReady() {
        synchronized (this.lock) {
            this.notified = true;
            this.lock.notify();
        }
    }

    /**
     * This and the two index methods below do nothing until run has created the source.
     */
    public final void pauseReading() {
        if (this.source != null) {
            this.source.resetPollIndex();
        }
    }

    public final void setReadIndex(int index) {
        if (this.source != null) {
            this.source.setReadIndex(index);
        }
    }

    public final void resumeReading() {
        if (this.source != null) {
            this.source.resetReadIndex();
        }
    }

    /**
     * Copies the stored frame at index into dest. Returns false if there is no source, no frame,
     * or opening or reading throws.
     */
    public final synchronized boolean readFrameAt(byte[] dest, int index) {

        String frameAt = null;
        if (this.source != null) {
            frameAt = this.source.getFrameAt(index);
        }
        if (frameAt != null) {
            try {
                // Frames are stored as files whose path the source gives for the index; the stream
                // is closed after one read.
                InputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(frameAt));
                bufferedInputStream.read(dest);
                FileUtils2.closeQuietly(bufferedInputStream);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Takes the next path from the source's poll queue and reads that frame into dest; returns
     * false when nothing is queued or reading throws, and the latter is also counted in
     * readErrors.
     */
    public final boolean readBackupFrame(byte[] dest) {
        InputStream bufferedInputStream;
        String pollFrame = null;
        if (this.source != null) {
            pollFrame = this.source.pollFrame();
        }
        if (pollFrame != null) {
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(pollFrame));
                bufferedInputStream.read(dest);
                FileUtils2.closeQuietly(bufferedInputStream);
                this.readErrors = 0;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                this.readErrors++;
                return false;
            }
        }
        return false;
    }

    /**
     * Reads the frame the source returns from nextFrame into dest; returns false when none is
     * ready or reading throws, with no error counting.
     */
    public final boolean readNextFrame(byte[] dest) {
        String nextFrame = null;
        if (this.source != null) {
            nextFrame = this.source.nextFrame();
        }
        if (nextFrame != null) {
            try {
                InputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(nextFrame));
                bufferedInputStream.read(dest);
                FileUtils2.closeQuietly(bufferedInputStream);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Returns -1 before the render thread has created the source.
     */
    public final synchronized long getLastPts() {
        if (this.source != null) {
            return this.source.getLastTimestamp();
        }
        return -1L;
    }

    /**
     * True only once the source exists and holds a frame not yet read.
     */
    public final boolean isSourceReady() {
        return this.source != null && this.source.hasUnread();
    }

    /**
     * Suggested wait in milliseconds before the next read: 0 when a frame is waiting, else one
     * frame interval, for example 40 for 40,000 us; 1000 before the source exists.
     */
    public final long getReadDelay() {
        if (this.source != null) {
            return (this.source.hasUnread() ? 0L : this.frameIntervalUs / 1000L);
        }
        return 1000L;
    }

    public final long getFrameInterval() {
        return this.frameIntervalUs;
    }

    /**
     * Both end checks need finished as well, so they stay false while rendering can still add
     * frames.
     */
    public final boolean isReadFinished() {
        return this.source != null && this.finished.get() && this.source.isAllRead();
    }

    public final boolean isQueueEmpty() {
        return this.source != null && this.finished.get() && this.source.isAllPolled();
    }

    public final String getAudioPath() {
        return this.audioPath;
    }

    public final int getFrameRate() {
        return this.frameRate;
    }

    /**
     * Clamps the stored duration as a side effect, so later reads see the clamped value too.
     */
    public final long getTotalDuration() {
        if (this.maxDuration > 0 && this.durationUs > this.maxDuration) {
            this.durationUs = this.maxDuration;
        }
        return this.durationUs;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    protected final void flushLayers() {
        for (Object layer : this.aeLayers) {
        }
    }

    /**
     * Size and rate come from AEJsonLayer entries first, the last one winning; AEMVLayer and then
     * AEVideoLayer entries are tried only while width or height is still 0.
     */
    public final boolean prepareLayers() {
        if (this.prepared.get()) {
            return true;
        }
        Iterator it = this.aeLayers.iterator();
        while (it.hasNext()) {
            Layer layer = (Layer) it.next();
            if (layer instanceof AEJsonLayer) {
                AEJsonLayer jsonLayer = (AEJsonLayer) layer;
                this.width = jsonLayer.canvasWidth;
                this.height = jsonLayer.canvasHeight;
                this.frameRate = (int) (jsonLayer.getDrawable().getComposition().getFrameRate() + 0.5f);
            }
        }

        if (this.width == 0 || this.height == 0) {
            it = this.aeLayers.iterator();
            while (it.hasNext()) {
                Layer layer = (Layer) it.next();
                if (layer instanceof AEMVLayer) {
                    AEMVLayer mvLayer = (AEMVLayer) layer;
                    this.width = mvLayer.getWidth();
                    this.height = mvLayer.getHeight();
                    this.frameRate = (int) (mvLayer.getFrameRate() + 0.5f);
                }
            }
        }

        if (this.width == 0 || this.height == 0) {
            it = this.aeLayers.iterator();
            while (it.hasNext()) {
                Layer layer = (Layer) it.next();
                if (layer instanceof AEVideoLayer) {
                    AEVideoLayer videoLayer = (AEVideoLayer) layer;
                    this.width = videoLayer.getLayerWidth();
                    this.height = videoLayer.getLayerHeight();
                    this.frameRate = (int) (videoLayer.getFrameRate() + 0.5f);
                }
            }
        }

        // Sides are aligned to 16 except when the area is exactly 720*720 and none of the hardware
        // flags is set.
        if (this.width * this.height != 720 * 720 || HardwareCheck.isHisiSftChip || HardwareCheck.isHisi6620Chip || HardwareCheck.isLegacySdk || HardwareCheck.isMtk6Cpu) {
            this.width = EncodeUtil.alignTo16Round(this.width);
            this.height = EncodeUtil.alignTo16Round(this.height);
        }

        // Frames of at least 1920*1080 pixels are cut down to 720p sides, so 1080 by 1920 becomes
        // 720 by 1280. 1088 is matched along with 1080, being the multiple of 16 just above it.
        if (this.width * this.height >= 1920 * 1080) {
            if (this.width == 1920) {
                this.width = 1280;
            }
            if (this.width == 1080 || this.width == 1088) {
                this.width = 720;
            }
            if (this.height == 1920) {
                this.height = 1280;
            }
            if (this.height == 1080 || this.height == 1088) {
                this.height = 720;
            }
        }

        // prepared is only set after this check passes, so a failing call can be retried after
        // adding layers.
        if (this.width <= 0 || this.height <= 0 || this.frameRate <= 0) {
            LSOLog.e("Ae frame render Enger is error. pad size:" + this.width + " x " + this.height + " frameRate:" + this.frameRate);
            return false;
        }
        // Every layer, the overlay included, gets the final canvas size.
        it = this.aeLayers.iterator();
        while (it.hasNext()) {
            Layer layer = (Layer) it.next();
            layer.setCanvasSize(this.width, this.height);
        }
        it = this.bitmapLayers.iterator();
        while (it.hasNext()) {
            BitmapLayer bitmapLayer = (BitmapLayer) it.next();
            bitmapLayer.setCanvasSize(this.width, this.height);
        }
        if (this.overlayLayer != null) {
            this.overlayLayer.setCanvasSize(this.width, this.height);
        }
        this.prepared.set(true);
        return true;
    }

    /**
     * Starts the render thread only when not already running; returns ready as it is at this
     * moment, which the new thread sets later.
     */
    public final boolean start() {

        if (!this.running.get()) {
            this.running.set(true);
            new Thread(this).start();
        }
        return this.ready;
    }

    /**
     * When running, clears the flag and blocks until run calls signalReady after releasing layers
     * and GL; notified is reset first because the warm-up signal already set it. When not running,
     * it only releases the source.
     */
    public final void stop() {
        synchronized (this.lock) {
            if (this.running.get()) {
                this.notified = false;
                this.running.set(false);
                while (!this.notified) {
                    try {
                        this.lock.wait();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            } else if (this.source != null) {
                this.source.release();
            }
        }
        this.running.set(false);
    }

    /**
     * Also tells the source that rendering has ended.
     */
    private void releaseLayers() {
        Iterator it = this.aeLayers.iterator();
        while (it.hasNext()) {
            ((Layer) it.next()).release();
        }
        it = this.bitmapLayers.iterator();
        while (it.hasNext()) {
            ((Layer) it.next()).release();
        }
        if (this.source != null) {
            this.source.markRenderFinished();
        }
    }

    /**
     * Polls every 10 ms until rendering finishes, stop is called, or currentTime has moved more
     * than 4,000,000 us past its value on entry.
     */
    protected final void waitForFinish() {
        for (this.startTime = this.currentTime; this.currentTime - this.startTime <= 4000000 && !this.finished.get() && this.running.get(); ) {
            EncodeUtil.sleepMillis(10);
        }
    }

    @Override
    public final void run() {
        try {
            // The EGL context must be current on this thread before the shader setup, pixel reader
            // and layer init below.
            glRenderer = new EglSurface();
            glRenderer.createSurface(width, height);
            glRenderer.makeCurrent();
            ready = true;
            running.set(true);
            // Clamps again in case a layer raised durationUs after setMaxDuration.
            if (maxDuration > 0 && durationUs > maxDuration) {
                durationUs = maxDuration;
            }
            CompositionBridge.shaderStep3(width, height);
            CompositionBridge.shaderStep4();
            readBuffer = new PixelReader(width, height);
            pixelBuffer = IntBuffer.allocate(width * height);
            // frameBytes and the source both use the reader's row stride, so every pushed frame is
            // rowStride*height bytes.
            frameBytes = new byte[(readBuffer.getRowStride() * height)];
            source = new AeSliceRenderer2(this.width, this.height, readBuffer.getRowStride());
            // The source is created and started on its own thread here, so reader methods see null
            // until this point.
            new Thread(this.source).start();

            Iterator it = this.aeLayers.iterator();
            while (it.hasNext()) {
                Layer layer = (Layer) it.next();
                layer.initLayer();
                if (layer instanceof AEMVLayer || layer instanceof AEMVLayer) {
                    layer.setScaledToPadSize();
                }
            }
            it = this.bitmapLayers.iterator();
            while (it.hasNext()) {
                ((BitmapLayer) it.next()).initLayer();
            }
            if (this.overlayLayer != null) {
                this.overlayLayer.initLayer();
                this.overlayLayer.setPosition(this.overlayPosition);
            }

            this.running.set(true);
            this.ready = true;
            readErrorCount = 0;
            // Two warm-up frames are drawn and read before signalReady; when both reads succeed
            // currentTime is already two intervals in, for example 80,000 us at 25 fps.
            int warmUpCount = 0;
            while (warmUpCount < 2) {
                warmUpCount++;
                drawLayers(this.currentTime);
                processFrame();
            }
            signalReady();
            // Each pass draws at currentTime, reads and pushes the frame, reports progress and
            // adds the pass time in milliseconds to the totals.
            while (this.running.get() && !isFinished(this.currentTime)) {
                if (this.source != null) {
                    long startMillis = EncodeUtil.nowMillis();
                    drawLayers(this.currentTime);
                    this.processFrame();
                    if (this.progressListener != null) {
                        this.progressListener.onPts(this.currentTime);
                    }
                    long elapsed = EncodeUtil.nowMillis() - startMillis;
                    this.totalRenderTime += elapsed;
                    this.renderedCount++;
                }
            }

            // One more read after the loop, which on success pushes another frame one interval
            // later.
            this.processFrame();
            this.finished.set(true);
            if (this.readBuffer != null) {
                this.readBuffer = null;
            }
            releaseLayers();
            // After stop the source is released here; after a natural end it stays so readers can
            // drain the stored frames.
            if (!this.running.get()) {
                this.source.release();
            }
            if (this.glRenderer != null) {
                this.glRenderer.release();
                this.glRenderer = null;
            }
            this.running.set(false);
            // Wakes stop, which waits for this signal.
            signalReady();
        } catch (Exception exception) {
            // On any failure the thread still marks finished, releases layers and GL and signals,
            // so stop and the end checks do not wait forever.
            this.running.set(false);
            exception.printStackTrace();
            LSOLog.e("AEFrameRenderRunnable run is error:", exception);
            this.finished.set(true);
            releaseLayers();
            if (this.glRenderer != null) {
                this.glRenderer.release();
                this.glRenderer = null;
            }
            signalReady();
        }
    }
}
