/*
 * Renders a stack of layers offscreen with OpenGL on a dedicated thread, turns each frame into YUV
 * and feeds it to a video encoder that writes a temporary file, then optionally muxes separately
 * mixed audio into the result and reports the final path or an error through the inherited
 * listener callbacks. Callers first call setup(), which starts the thread and blocks until the EGL
 * surface, encoder objects and buffers exist; layers are then added, and start() lets the render
 * loop begin producing frames. Layers added, removed or reordered from other threads are queued in
 * pendingLayers, removedLayers and the change fields, and the render thread applies them between
 * frames in applyPendingChanges. cancel() and release() stop the loop and block until the render
 * thread has cleaned up, using the same signal latch as setup().
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lansosdk.LanSongAe.LSOAeDrawable;
import com.lansosdk.LanSongAe.util.YuvUtil;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 离屏渲染各图层, 读取像素后编码为视频文件.
 */
public class DrawPadPixelRunnable extends ListenerFeedback implements Runnable {


    /**
     * Guards pendingMove, bringToBackLayer and bringToFrontLayer, which any thread may write
     * through the reordering methods and which applyPendingChanges reads and clears on the render
     * thread.
     */
    private Object changeLock = new Object();
    /**
     * waitLock and signaled form a one-shot latch: a caller clears signaled, triggers work and
     * blocks in waitSignal until run calls notifySignal, which it does after initialization, after
     * rejecting a too-small size, after normal completion and in its exception handler.
     */
    private final Object waitLock = new Object();
    private volatile boolean signaled = false;


    /**
     * Holds the same value the constructor also writes to the superclass field; this copy bounds
     * the frame loop in run.
     */
    private long durationUs;
    private Context context;

    /**
     * Created and made current in run; every GL call and every initLayer call must happen on the
     * thread that owns it, and releaseEncoder frees it.
     */
    private EglSurface eglCore;
    private VideoEncoder videoEncoder;
    /**
     * Zero means run derives a bitrate from the pixel count through
     * EncodeUtil.bufferSizeForPixels; setEncodeBitrate can only change it before running becomes
     * true.
     */
    private int encodeBitrate = 0;
    /**
     * Zero means 25 fps is used both for encoder configuration and for timestamps; set through
     * setFrameRate or, if still zero, averaged from video layers in run.
     */
    private int frameRate = 0;
    /**
     * Used only when HardwareCheck reports hardware decoding is usable; pixelBuffer is used only
     * on the glReadPixels path.
     */
    private PixelReader frameConverter = null;
    private IntBuffer pixelBuffer;

    private int errorCount = 0;

    /**
     * All four byte arrays are allocated once in run from the final pad size and reused for every
     * frame, so they must not be resized while the loop runs.
     */
    private byte[] rawBuffer = null;
    private byte[] yPlane = null;
    private byte[] uvPlane = null;
    private byte[] yuvBuffer = null;

    /**
     * Stays null until run passes the resolution check, so isRenderThread is false before then and
     * layers added early go through pendingLayers.
     */
    private Thread renderThread;
    private boolean started = false;
    private int padWidth;
    private int padHeight;
    private Layer bringToBackLayer = null;
    private Layer bringToFrontLayer = null;
    /**
     * Single slot: while a move or swap is waiting, further changeLayerPosition and
     * swapTwoLayerPosition calls are dropped until applyPendingChanges clears it.
     */
    private LayerMove pendingMove = null;
    /**
     * True from the end of initialization in run until the frame loop ends or cancel/release
     * clears it; the add methods and setup check it.
     */
    private boolean running = false;
    private long frameIndex = 0L;
    private int noLayerCount;

    /**
     * Result of audioManager.releaseResources in run; when true, completion waits for the audio
     * file and muxes it into the video.
     */
    private boolean audioMixed = false;
    private String outputPath;

    /**
     * Set by cancel, release and a failed draw; when the loop ends with it set, the encoded file
     * is deleted instead of being reported.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private AudioLayerManager audioManager;

    /**
     * Read and written only while holding the removedLayers monitor; when set, the next
     * applyPendingChanges releases and drops every layer.
     */
    private boolean removeAllFlag;
    /**
     * Order of this list is draw order: index 0 is drawn first and so ends up underneath, the last
     * element on top; refreshLayerIndices copies each position into the layer.
     */
    private ArrayList<Layer> layers = new ArrayList<>();
    /**
     * Raw lists of Layer objects; any thread appends under the list's own monitor, and only the
     * render thread drains them.
     */
    private ArrayList removedLayers;
    private ArrayList pendingLayers;
    /**
     * When true, run adjusts the pad width and height with EncodeUtil.alignTo16Round before
     * anything is sized from them.
     */
    private boolean checkSize = true;
    private boolean pendingFirstDraw = true;
    /**
     * Keeps run in an idle loop after setup, applying layer changes without drawing, until start()
     * clears it.
     */
    private boolean holdBeforeStart = true;
    /**
     * Lets add methods initialize a layer directly when already on the GL thread instead of
     * queueing it.
     */
    private boolean isRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    /**
     * Builds a stream-copy argument list (video and audio inputs, both codecs copied, overwrite
     * allowed) and runs it through BoxVideoEditor; success requires a zero return and an existing
     * output file, otherwise the caller keeps the video-only file.
     */
    private static boolean muxAudioVideo(final String videoPath, final String audioPath, final String outputPath) {
        final List cmd=new ArrayList();
        cmd.add("-i"); cmd.add(videoPath);
        cmd.add("-i"); cmd.add(audioPath);
        cmd.add("-vcodec"); cmd.add("copy");
        cmd.add("-acodec"); cmd.add("copy");
        cmd.add("-y"); cmd.add(outputPath);

        final String[] arr = new String[cmd.size()];
        for (int i = 0; i< cmd.size(); i++){
            arr[i] = (String) cmd.get(i);
        }

        final BoxVideoEditor editor = new BoxVideoEditor();
        return editor.executeVideoEditor(arr) == 0 && FileUtils2.fileExist(outputPath);
    }


    /**
     * The loop rechecks signaled so spurious wakeups do not return early; an interrupt is
     * swallowed and the wait continues.
     */
    private void waitSignal() {
        synchronized (waitLock) {
            while (!signaled) {
                try {
                    waitLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Sets the flag under the lock before notifying so a waiter that has not yet reached wait()
     * still sees it; only one waiter is woken.
     */
    private void notifySignal() {
        synchronized (waitLock) {
            signaled = true;
            waitLock.notify();
        }
    }

    /**
     * @param drainEncoder  释放前是否先把编码器中剩余的数据全部编码完.
     */
    private void releaseEncoder(boolean drainEncoder) {
        // Draining is requested on normal completion so already queued frames reach the file; the
        // exception path passes false and drops them.
        if (videoEncoder != null) {
            if (drainEncoder) {
                videoEncoder.drainAll();
            }

            videoEncoder.releaseCodec();
            videoEncoder.close();
            videoEncoder = null;
        }

        // The EGL surface is released after the encoder, so nothing that still needs the context
        // runs after it is gone.
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    /**
     * A layer already in the list is ignored; otherwise it is appended on top and all indices are
     * renumbered. Callers are on the render thread.
     */
    private void addLayer(Layer layer) {
        synchronized (layers) {
            if (!layers.contains(layer)) {
                layers.add(layer);
                refreshLayerIndices();
            }
        }
    }

    /**
     * The move is only recorded here; it takes effect at the next applyPendingChanges, and only if
     * the layer is then in the list and index is below the list size.
     */
    public void changeLayerPosition(Layer layer, int index) {
        synchronized (changeLock) {
            if (pendingMove == null){
                pendingMove = new LayerMove(layer, index);
            }
        }
    }
    public void swapTwoLayerPosition(Layer layer1, Layer layer2) {
        synchronized (changeLock) {
            if (pendingMove == null){
                pendingMove = new LayerMove(layer1, layer2);
            }
        }
    }
    /**
     * Later calls overwrite an unapplied request, so only the last layer named before the next
     * frame is moved.
     */
    public void bringToFront(Layer layer) {
        synchronized (changeLock) {
            bringToFrontLayer = layer;
        }
    }

    public void bringToBack(Layer layer) {
        synchronized (changeLock) {
            bringToBackLayer = layer;
        }
    }

    /**
     * When running, clears the latch, marks the run cancelled and stops the loop, then blocks
     * until the render thread has released everything; the encoded file is then deleted. When not
     * running it only clears the flag and returns at once.
     */
    public void cancel(){
        if(running){
         signaled = false;
         cancelled.set(true);
         running = false;
         waitSignal();
       }
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void release() {
        if(running){
            signaled = false;
            running = false;
            cancelled.set(true);
            waitSignal();
        }
        running = false;
    }


    /**
     * Only read at the start of run, so it must be called before setup.
     */
    public void setNotCheckDrawPadSize() {
        this.checkSize = false;
    }

    /**
     * Applies queued work in a fixed order: remove-all, single removals, additions, then one move
     * or swap, bring-to-back and bring-to-front, so a layer added and reordered in the same
     * interval is already in the list when the reorder runs.
     */
    private void applyPendingChanges() {
        // 处理 remove 和 all remove
        synchronized (removedLayers) {
            // Every current layer is released, and entries still in removedLayers are dropped
            // without a separate release.
            if (removeAllFlag) {
                synchronized (layers) {
                    for (int i = layers.size() - 1; i >= 0; --i) {
                        Layer l = (Layer) layers.get(i);
                        l.release();
                        layers.remove(i);
                    }
                    layers.clear();
                }
                removedLayers.clear();
                removeAllFlag = false;
            }

            // Removes from the end of the queue; a queued layer is released even if it was never
            // in the list, for example one still waiting in pendingLayers.
            if (removedLayers.size() > 0) {
                for (int i = removedLayers.size() - 1; i >= 0; --i) {
                    Layer l = (Layer) removedLayers.get(i);
                    synchronized (layers) {
                        if (layers.contains(l)) {
                            layers.remove(l);
                            refreshLayerIndices();
                        }
                    }
                    l.release();
                    removedLayers.remove(i);
                }
                removedLayers.clear();
            }
        }

        // 处理 add
        synchronized (pendingLayers) {
            // Runs on the render thread, so initLayer executes with the EGL surface current.
            if (pendingLayers.size() > 0) {
                for (int i = 0; i < pendingLayers.size(); ++i) {
                    Layer l = (Layer) pendingLayers.get(i);
                    // A SubLayer is marked as user-laid-out instead of being initialized here;
                    // addSubLayer does the same on the render thread.
                    if(l instanceof SubLayer) {
                        ((SubLayer) l).setLayoutByUser(true);   //配合java多线程操作
                    }else {
                        l.initLayer();
                    }
                    addLayer(l);
                }
                pendingLayers.clear();
            }
        }

        //重置顶, 底 ,交换layer position的操作
        synchronized (changeLock) {
            // Mode 0 moves one layer to layerIndex; mode 1 swaps two layers; anything else, or a
            // layer not present, only logs an error. The slot is cleared either way.
            if (pendingMove != null) {
                LayerMove message = pendingMove;
                if (pendingMove != null) {
                    synchronized (layers) {
                        // Example: with [A, B, C], moving A to index 2 passes the size check (3 >
                        // 2), removal gives [B, C], inserting at 2 gives [B, C, A], so A is drawn
                        // last. Index 3 fails the check and falls through to the error log.
                        if (message.mode == 0 && message.layer != null && layers.contains(message.layer) && layers.size() > message.layerIndex) {
                            layers.remove(message.layer);
                            layers.add(message.layerIndex, message.layer);
                            refreshLayerIndices();
                        }else if(message.mode != 1 || message.layer == null || message.otherLayer == null
                                || !layers.contains(message.layer) || !layers.contains(message.otherLayer)) {
                            // Reached for an unknown mode, a mode 0 request that failed its
                            // checks, or a swap whose layers are not both present.
                            LSOLog.e("DrawPadAllRunnable2 change Layer Position error.");
                        } else {
                            // Example: swapping A and C in [A, B, C] exchanges indices 0 and 2,
                            // giving [C, B, A].
                            int index = layers.indexOf(message.layer);
                            int otherIndex = layers.indexOf(message.otherLayer);
                            Collections.swap(layers, index, otherIndex);
                            refreshLayerIndices();
                        }
                    }
                }
                pendingMove = null;
            }

            // Index 0 is drawn first, so this layer ends up under all others.
            if (bringToBackLayer != null) {
                Layer l = bringToBackLayer;
                synchronized (layers) {
                    if (layers.contains(l)) {
                        layers.remove(l);
                        layers.add(0, l);
                        refreshLayerIndices();
                    }
                }
                bringToBackLayer = null;
            }

            // Appending makes the layer the last one drawn, so it covers the rest.
            if (bringToFrontLayer != null) {
                Layer l = bringToFrontLayer;
                synchronized (layers) {
                    if (layers.contains(l)) {
                        layers.remove(l);
                        layers.add(l);
                        refreshLayerIndices();
                    }
                }
                bringToFrontLayer = null;
            }
        }
    }

    /**
     * Callers hold the layers monitor, so the indices written match the list order at that moment.
     */
    private void refreshLayerIndices() {
        for (int i = 0; i < layers.size(); ++i) {
            ((Layer) layers.get(i)).setIndexInDrawPad(i);
        }
    }

     /**
      * Registers the full output duration with a new AudioLayerManager so audio layers are laid
      * out against it, and stores the duration in both this and the superclass field.
      */
     public DrawPadPixelRunnable(Context context, int padWidth, int padHeight, long outDurationUs) {
        super.durationUs = outDurationUs;
        this.context =context;
        this.padWidth = padWidth;
        this.padHeight = padHeight;

        this.audioManager = new AudioLayerManager();
        audioManager.setMediaLayerByHandle(outDurationUs);
        removedLayers = new ArrayList();
        pendingLayers = new ArrayList();
        this.durationUs = outDurationUs;
    }

    /**
     * Starts the render thread with the hold flag set and blocks until run signals that
     * initialization finished or failed; it does nothing if already running.
     */
    public void setup(){
        if( !running ) {
            holdBeforeStart = true;
            signaled = false;
            new Thread(this).start();
            waitSignal();
        }
    }
    /**
     * Only takes effect while running, letting run leave its hold loop and begin encoding; the
     * return value reports whether initialization got past the size check without throwing.
     */
    public boolean start(){
         if(running){
            holdBeforeStart = false;
            return  started;
        }
        return  started;
    }

    @Override
    public void run() {
        // Every exit path calls notifySignal so a thread blocked in setup, cancel or release is
        // released.
        try {
            if( checkSize ){
                padWidth = EncodeUtil.alignTo16Round(padWidth);
                padHeight = EncodeUtil.alignTo16Round(padHeight);
            }
            // The size check uses the adjusted size; for example 300x320 gives 96000, below
            // 102400, so the run posts an error, signals and ends without creating EGL.
            int  resolution = padWidth * padHeight;
            //将drawpad直接分辨率<320x320, 也就是10W时,抛出错误.
            if(resolution < (320 * 320)){
                LSOLog.e("\u5206\u8fa8\u7387\u8fc7\u4f4e, \u629b\u51fa\u9519\u8bef");
                postError(1208);
                notifySignal();
                return;
            }
            // Set only after the size check, so add calls made before this point queue their
            // layers.
            renderThread = Thread.currentThread();

            // Derived from the final, possibly adjusted, pad size.
            if (encodeBitrate == 0) {
                encodeBitrate = EncodeUtil.bufferSizeForPixels(padWidth * padHeight);
            }
            started = true;
            EncodeUtil.logRunning(getClass().getName());
            // Everything below, including shader setup and the layers' initLayer calls, relies on
            // this surface being current on this thread.
            eglCore = new EglSurface();
            eglCore.createSurface(padWidth, padHeight);
            eglCore.makeCurrent();

            GlApi.glClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
            GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);


            videoEncoder = new VideoEncoder();
            frameConverter = new PixelReader(padWidth, padHeight);
            // Holds one int per pixel for glReadPixels with RGBA bytes.
            pixelBuffer = IntBuffer.allocate(padWidth * padHeight);

            // Row stride comes from PixelReader, which may be wider than four bytes per pixel.
            rawBuffer = new byte[frameConverter.getRowStride() * padHeight];

            // Y takes one byte per pixel and the chroma plane half as much; for 640x480 that is
            // 307200 plus 153600, and the combined frame is 460800 bytes.
            yPlane = new byte[padWidth * padHeight];
            uvPlane = new byte[padWidth * padHeight / 2];
            yuvBuffer = new byte[padWidth * padHeight * 3 / 2];

            CompositionBridge.shaderStep3(padWidth, padHeight);

            GlApi.glClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
            GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);

            LayerShader.initShader();

            // running must be true before notifySignal so that add methods called right after
            // setup returns pass their running check.
            running = true;
            started = true;

            notifySignal();

            // Busy loop with no sleep: it keeps applying queued layer changes until start() clears
            // the hold, or exits when cancel/release clears running.
            while (holdBeforeStart){
                if( running ) {
                    updateLayers();
                    applyPendingChanges();
                }else{
                    break;
                }
            }

            // Read once after the hold, so setFrameRate must be called before start() to affect
            // the encoder's configured rate.
            int outputFPS = frameRate;
            if(outputFPS ==0){
                outputFPS = 25;
            }
            // The encoder writes into a fresh temporary file; on success this path, or the muxed
            // one, is what postCompleted receives.
            outputPath = FileUtils2.newTempFilePath();
            videoEncoder.configure(padWidth, padHeight, outputFPS,this.encodeBitrate, outputPath);
            videoEncoder.startMuxer();

            // Called before the first frame; its boolean result decides whether completion waits
            // for and muxes an audio file.
            if (audioManager != null) {
                audioMixed = audioManager.releaseResources();
            }

            long currentPts = 0;
            frameIndex = 0;
            // Checked once per run and selects how each frame is read back: through PixelReader or
            // through glReadPixels plus a manual flip.
            boolean canUseHardwareDecode = HardwareCheck.canUseHardwareDecode();
            // Example: video layers at 25 and 30 fps give a sum of 55 over 2, so frameRate becomes
            // 27 by integer division. This runs after the encoder was configured with outputFPS,
            // so it only changes timestamps from computeFrameTime.
            if( frameRateSum>0 && frameRateCount >0 && frameRate ==0){
               frameRate = frameRateSum/frameRateCount;
               LSOLog.d("set DrawPadAllExecute2 frame rate is :"+frameRate);
            }
            // The body always ends with break, so it runs exactly once; it only groups the
            // finishing steps.
            while (true) {
                boolean hasFrame = false;
                // The condition is checked before the next timestamp is computed, so the first
                // frame whose time exceeds durationUs is still drawn, and queued if the encoder
                // accepts it at once.
                while (running && currentPts <= durationUs) {
                    updateLayers();
                    applyPendingChanges();
                    // With no layers nothing is drawn and frameIndex does not advance, so
                    // timestamps stay gapless across idle periods.
                    if (layers.size() > 0) {
                        if (!hasFrame) {
                            // A frame is drawn once and kept in hasFrame until the encoder accepts
                            // input, so a busy encoder never causes a frame to be skipped or drawn
                            // twice.
                            currentPts = computeFrameTime(frameIndex);
                            ++frameIndex;
                            prepareMVLayers();
                            drawFrame( currentPts);
                            hasFrame = true;
                        }

                        // can we write it to the encoder
                        if (hasFrame && videoEncoder.dequeueInput()) {

                            // The hardware path reads the drawn frame through PixelReader and
                            // converts it in writeEncodedFrame.
                            if (canUseHardwareDecode) {
                                writeEncodedFrame(currentPts);
                                hasFrame = false;
                            } else {
                                // The software path reads the framebuffer with glReadPixels,
                                // copies the ints into a byte array allocated anew for each frame,
                                // flips rows into rawBuffer and converts to YUV.
                                hasFrame = false;
                                // read frame from gl
                                pixelBuffer.position(0);
                                GLES20.glReadPixels(0, 0, padWidth, padHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                                        pixelBuffer);

                                ByteBuffer fourByteBuffer = ByteBuffer.allocate(padWidth * padHeight * 4);
                                pixelBuffer.position(0);
                                fourByteBuffer.asIntBuffer().put(pixelBuffer);
                                byte[] fourBytes = fourByteBuffer.array();
                                int stride = padWidth * 4; //计算一行像素所占字节数
                                int w = padWidth;
                                int h = padHeight;
                                YuvUtil.flipVertical(fourBytes, stride, rawBuffer, stride, w, h);      //原点在左下角   模式转换

                                // The stride passed is four bytes times the width, matching the
                                // flipped RGBA rows.
                                YuvUtil.rgbaToYuv(rawBuffer, stride, w, h, yPlane, uvPlane);
                                System.arraycopy(yPlane, 0, yuvBuffer, 0, w * h);
                                System.arraycopy(uvPlane, 0, yuvBuffer ,w * h, w * h /2);

                                // Pending encoder output is drained before the new frame is
                                // queued.
                                videoEncoder.drainOutput();
                                LSOLog.w("AERender read data  will  very slow....");
                                videoEncoder.queueFrame(yuvBuffer, currentPts);
                            }
                        } else {
                            // The encoder has no free input; hasFrame stays true, so the same
                            // frame is retried after a 1 ms sleep.
                            EncodeUtil.sleepMillis(1);
                        }
                    } else {
                        // Idle wait when there are no layers yet; queued additions are picked up
                        // by applyPendingChanges on the next pass.
                        EncodeUtil.sleepMillis(1);
                        if (layers.size() == 0) {
                            ++noLayerCount;
                            // The integer quotient is zero while the count is below 2000, so the
                            // warning is logged on each of the first 1999 idle passes and not
                            // after.
                            if (noLayerCount / 2000 == 0) {
                                LSOLog.w("draw pad container is not Run.  no layer..");
                            }
                        }
                    }
                }

                // Timestamp one step after the last frame drawn, used for the final write on the
                // hardware path.
                long endTime = computeFrameTime(frameIndex);

                LayerShader.releaseShader();

                // Writes the last rendered contents once more at endTime, unless cancelled or
                // release cleared running.
                if (canUseHardwareDecode && running) {
                    if (videoEncoder.dequeueInput()) {
                        //write last frame
                        writeEncodedFrame(endTime);
                    }
                }

                // Layers are released before the encoder and EGL surface so their GL resources are
                // freed while the context still exists.
                releaseLayers();
                releaseEncoder(true);

                //文件是错误的,我们就删除他.
                if(cancelled.get()) {
                    // A cancelled run leaves no output: the partial video is deleted and any
                    // mixed-audio resources are released.
                    FileUtils2.deleteFile(outputPath);
                    if(audioMixed && audioManager!=null){
                        audioManager.release();
                        audioManager=null;
                        audioMixed=false;
                    }
                }else{
                    // Blocks until the audio manager has an output path, then muxes into another
                    // temporary file; on success both inputs are deleted and the muxed path is
                    // reported, on failure the video-only file is reported and the audio file
                    // removed.
                    if(audioMixed){
                        String audioPath = audioManager.awaitOutputPath();
                        String mixedPath = FileUtils2.newTempFilePath();
                        if(muxAudioVideo(outputPath,audioPath,mixedPath)){
                            FileUtils2.deleteFile(outputPath);
                            FileUtils2.deleteFile(audioPath);
                            postCompleted(mixedPath);
                        }else{
                            FileUtils2.deleteFile(audioPath);
                            postCompleted(outputPath);
                        }
                    }else{
                        postCompleted(outputPath);
                    }
                }
                break;
            }
            // Cleared before signaling so a caller woken in cancel or release sees the run as
            // finished.
            running = false;
            EncodeUtil.logAlreadyCompleted(getClass().getName());
            notifySignal();

        } catch (Exception e) {
            // Frees shaders, layers and encoder without draining, deletes any partial file, resets
            // both flags, posts an error and signals so waiters are not left blocked.
            LSOLog.e("DrawPad run is error!!!", e);
            LayerShader.releaseShader();
            releaseLayers();
            try {
                releaseEncoder(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            FileUtils2.deleteFile(outputPath);
            running = false;
            started = false;
            postError(1200);
            notifySignal();
            e.printStackTrace();
        }
    }

    /**
     * On success the RGBA rows, taken as four bytes per pixel wide, are converted to Y and chroma
     * planes and packed into yuvBuffer (plane sizes as in run) before being queued with the given
     * timestamp.
     */
    private void writeEncodedFrame(long presentationTimeUs) {
        boolean ret = frameConverter.readPixels(rawBuffer);
        if (ret) {
            videoEncoder.drainOutput();
            YuvUtil.rgbaToYuv(rawBuffer, padWidth*4, padWidth, padHeight, yPlane, uvPlane);
            EncodeUtil.safeArrayCopy(yPlane, 0, yuvBuffer, 0, (padWidth * padHeight));
            EncodeUtil.safeArrayCopy(uvPlane, 0, yuvBuffer, (padWidth * padHeight), (padWidth * padHeight) / 2);
            videoEncoder.queueFrame(yuvBuffer, presentationTimeUs);
        } else {
            // A failed read skips the frame; errorCount goes 0, 1, 2 without a log, so logging
            // starts at the fourth failure.
            if(errorCount>2){
                LSOLog.e("AERender read data error....");
            }
            errorCount++;
        }
    }

    /**
     * Advances every layer to currentPts, posts frame and progress callbacks, then draws all
     * layers in list order between LayerShader.beginDraw and endDraw.
     */
    private void drawFrame(long currentPts) {
        for (Layer layer : layers){
            layer.updateFrame(currentPts);
        }

        postFrameUpdate(currentPts);

        postProgress(currentPts);

        // On failure the frame is not drawn and the run is marked cancelled, so the encoded file
        // is deleted at the end.
        if(! LayerShader.beginDraw(bgRed, bgGreen, bgBlue, bgAlpha, 6)   ){
            postError(1204);
            cancelled.set(true);
            return;
        }

        // Holds this object's monitor while drawing.
        synchronized (this) {
            // All CanvasLayer textures are refreshed in a first pass, before any layer is drawn;
            // every other layer refreshes its texture just before its own draw.
            for (Layer layer : layers){
                if(layer instanceof CanvasLayer){
                    layer.updateTexture();
                }
            }
            for (Layer layer : layers){
                  layer.prepareTransform();
                  if( !(layer instanceof  CanvasLayer) ){
                      layer.updateTexture();
                  }
                  layer.drawLayer();
                  layer.finishTransform();
            }
        }
        LayerShader.endDraw();
        pendingFirstDraw = false;
    }

    /**
     * Converts a frame number to microseconds; example at 25 fps: frame 3 gives 3 * 1000000 / 25 =
     * 120000. Multiplying before dividing keeps precision, and frame 0 is always at 0.
     */
    private long computeFrameTime(long frameIndex) {
        // us
        int fps = frameRate;

        if ( fps == 0) {
            fps = 25;
        }
        return frameIndex * 1000000L / fps;
    }

    /**
     * Called before every applyPendingChanges, in both the hold loop and the frame loop.
     */
    private void updateLayers() {
        for (Layer layer : layers){
            layer.canUpdate();
        }
    }

    /**
     * MV layers get an extra prepareTransform before drawFrame, which later calls prepareTransform
     * for every layer again.
     */
    private void prepareMVLayers() {
        for (Layer layer : layers) {
            if (layer instanceof MVLayer) {
                ((MVLayer) layer).prepareTransform();
            }
            if(layer instanceof MVCacheLayer){
                ((MVCacheLayer) layer).prepareTransform();
            }
        }
    }
    /**
     * Releases queued additions, queued removals and active layers, each from the end, on the
     * render thread without taking the lists' monitors.
     */
    private void releaseLayers() {
        if (this.pendingLayers.size() > 0) {
            for (int i = this.pendingLayers.size() - 1; i >= 0; --i) {
                ((Layer) this.pendingLayers.get(i)).release();
                this.pendingLayers.remove(i);
            }
            this.pendingLayers.clear();
        }

        if (this.removedLayers.size() > 0) {
            for (int i = this.removedLayers.size() - 1; i >= 0; --i) {
                ((Layer) this.removedLayers.get(i)).release();
                this.removedLayers.remove(i);
            }
            this.removedLayers.clear();
        }
        if (this.layers.size() > 0) {
            for (int i = this.layers.size() - 1; i >= 0; --i) {
                ((Layer) this.layers.get(i)).release();
                this.layers.remove(i);
            }
            this.layers.clear();
        }
    }


    /**
     * Sum and count of the integer frame rates of added video layers, averaged in run when no rate
     * was set.
     */
    private int frameRateSum=0;
    private int frameRateCount=0;
    public VideoFrameLayer addVideoLayer(LSOVideoOption option, long startTimeUs, long endTimeUs,
                                         boolean isLoop,  boolean keepLastFrame)  {

        // Needs the render thread initialized, so it must follow setup; otherwise it returns null.
        if (!running) {
            LSOLog.e("addVideoLayer error.  running is  false ");
            return null;
        }

        VideoFrameLayer videoFrameLayer = new VideoFrameLayer(context,option.getWidth(),option.getHeight(),padWidth, padHeight,
                null,DrawPadUpdateMode.AUTO_FLUSH);

        videoFrameLayer.startTimeUs = startTimeUs;
        videoFrameLayer.endTimeUs = endTimeUs;
        videoFrameLayer.setPaused(isLoop);

        videoFrameLayer.setKeepFrame(keepLastFrame);
        videoFrameLayer.applyOption(option);

        // On the render thread the layer is initialized and added at once; elsewhere it is queued
        // and initialized at the next applyPendingChanges.
        if (isRenderThread()) {
            videoFrameLayer.initLayer();
            addLayer(videoFrameLayer);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(videoFrameLayer);
            }
            videoFrameLayer.onAdded();
        }

        // eglCore exists because running was checked above.
        videoFrameLayer.mEGLContext = eglCore.getEGLContext();
        videoFrameLayer.fromDrawPad = true;

        //计算下帧率
        float frameRate = option.mediaInfo.vFrameRate;

        // Only rates from 20 to 31 count; for example 29.97 contributes 29, while a 60 fps source
        // contributes nothing.
        if( frameRate<=31 && frameRate>=20){  //31帧以内算合理帧率,如果是60帧类来的,直接不用预计算帧率.
            int fps = (int) frameRate;
            if (frameRate + 0.5f > 45) {
                fps = fps / 2;
            }
            frameRateSum +=fps;
            frameRateCount++;
        }
        // Audio length is the shorter of the display span and the cut span; example: display 0 to
        // 5 s, cut 1 s to 4 s gives 3 s of audio starting at cutStartTimeUs, placed at
        // startTimeUs.
        if (option.mediaInfo.hasAudio() && option.audioVolume>0) {
            long trimOutMax = endTimeUs - startTimeUs;
            long dur = option.cutEndTimeUs - option.cutStartTimeUs;
            long vCutOutDuration = EncodeUtil.minLong(trimOutMax,dur);

            AudioLayer audioLayer = audioManager.addAudioLayer(option.mediaInfo.filePath, startTimeUs, option.cutStartTimeUs, vCutOutDuration);
            if (audioLayer != null) {
                audioLayer.setLooping(option.audioLooping);
                audioLayer.setVolume(option.audioVolume);
            }
        }
        // Example: pad width 720 and layer width 712 differ by 8, so the scaled width becomes 720;
        // a difference of 10 or more keeps the layer's own size.
        float scaleWidth = videoFrameLayer.getLayerWidth();
        float scaleHeight = videoFrameLayer.getLayerHeight();
        // A layer size within 10 pixels of the pad size snaps to the pad size.
        if (EncodeUtil.absInt((videoFrameLayer.getPadWidth() - videoFrameLayer.getLayerWidth())) < 10) { //原图缩放的分辨率宽度和DPAD的宽度差小于10,则以DPAD的宽度为准
            scaleWidth = videoFrameLayer.getPadWidth();
        }
        if (EncodeUtil.absInt((videoFrameLayer.getPadHeight() - videoFrameLayer.getLayerHeight())) < 10) {
            scaleHeight = videoFrameLayer.getPadHeight();
        }
        videoFrameLayer.setScaledValue(scaleWidth, scaleHeight);

        // The layer is drawn only inside this time range of the output.
        videoFrameLayer.addDisplayTimeRange(startTimeUs, endTimeUs);

        return videoFrameLayer;
    }

    /**
     * Read without the layers monitor, so the value may already be stale when used.
     */
    public int getLayerSize() {
        return layers != null ? layers.size() : 0;
    }

    /**
     * The layer is marked deleted at once, but it stays in the list and is released only at the
     * next applyPendingChanges or at shutdown.
     */
    public void removeLayer(Layer layer) {
        if (layer != null) {
            layer.markDeleted();

            synchronized (removedLayers) {
                removedLayers.add(layer);
            }
        }
    }

    /**
     * Takes effect at the next applyPendingChanges, which releases every layer present then.
     */
    public void removeAllLayer() {
        synchronized (removedLayers) {
            removeAllFlag = true;
        }
    }


    /**
     * A null bitmap only logs and returns null; otherwise the layer covers the pad size and is
     * shown only between startTimeUs and endTimeUs.
     */
    public BitmapLayer addBitmapLayer(Bitmap frameBitmap,long startTimeUs,long endTimeUs) {
        if (frameBitmap != null) {
            BitmapLayer imageLayer = new BitmapLayer(frameBitmap, padWidth, padHeight, null, DrawPadUpdateMode.AUTO_FLUSH);

            if (isRenderThread()) {
                imageLayer.initLayer();
                addLayer(imageLayer);
            } else {
                synchronized (pendingLayers) {
                    pendingLayers.add(imageLayer);
                }
                imageLayer.onAdded();
            }
            imageLayer.fromDrawPad = true;
            imageLayer.addDisplayTimeRange(startTimeUs, endTimeUs);

            return imageLayer;
        } else {
            LSOLog.w("addBitmapLayer error byteBuffer is null");
        }
        return null;
    }

    public BitmapLayer addBitmapLayer(LSOBitmapAsset layerAsset,long startTimeUs,long endTimeUs) {
        if (layerAsset != null) {
            BitmapLayer imageLayer = new BitmapLayer(layerAsset, padWidth, padHeight, null, DrawPadUpdateMode.AUTO_FLUSH);

            if (isRenderThread()) {
                imageLayer.initLayer();
                addLayer(imageLayer);
            } else {
                synchronized (pendingLayers) {
                    pendingLayers.add(imageLayer);
                }
                imageLayer.onAdded();
            }
            imageLayer.fromDrawPad = true;
            imageLayer.addDisplayTimeRange(startTimeUs, endTimeUs);

            return imageLayer;
        } else {
            LSOLog.w("addBitmapLayer error byteBuffer is null");
        }
        return null;
    }



    /**
     * An empty or null list returns null; the layer's display range runs from 0 to Long.MAX_VALUE,
     * so it is visible for the whole output.
     */
    public BitmapListLayer addBitmapListLayer(List<Bitmap> bitmaps, long frameDuation, boolean isLoop) {
        if (bitmaps != null && bitmaps.size() > 0) {
            BitmapListLayer bitmapListLayer = new BitmapListLayer(bitmaps, frameDuation, isLoop, null, padWidth, padHeight);

            if(isRenderThread()){
                bitmapListLayer.initLayer();
                addLayer(bitmapListLayer);
            }else{
                synchronized (pendingLayers) {
                    pendingLayers.add(bitmapListLayer);
                }
                bitmapListLayer.onAdded();
            }
            bitmapListLayer.addDisplayTimeRange(0,Long.MAX_VALUE);

            return bitmapListLayer;
        } else {
            LSOLog.w("addBitmapListLayer error byteBuffer is null");
        }
        return null;
    }
    /*
    *添加一个序列帧到DrawPad中
    *@param frameDuation  帧间隔 ,主要用来控制播放速度和总时长
    */
    public BitmapListLayer addBitmapListLayer(List<Bitmap> bitmaps, long frameDuation, boolean isLoop,long startTimeUs,long endTimeUs) {
        if (bitmaps != null && bitmaps.size() > 0) {
            BitmapListLayer bitmapListLayer = new BitmapListLayer(bitmaps, frameDuation, isLoop,padWidth, padHeight);

            if(isRenderThread()){
                bitmapListLayer.initLayer();
                addLayer(bitmapListLayer);
            }else{
                synchronized (pendingLayers) {
                    pendingLayers.add(bitmapListLayer);
                }
                bitmapListLayer.onAdded();
            }
            bitmapListLayer.addDisplayTimeRange(startTimeUs,endTimeUs);

            return bitmapListLayer;
        } else {
            LSOLog.w("addBitmapListLayer error list is null");
        }
        return null;
    }

    /**
     * 添加序列帧@param frameDuation  帧间隔 ,主要用来控制播放速度和总时长
     */
    public BitmapListLayer addBitmapListLayer(List bitmapPaths, List maskFrames, long frameDuation, boolean isLoop) {
        // Both lists must be non-empty and the first bitmap path must exist as a file, otherwise
        // nothing is added.
        if (bitmapPaths != null && bitmapPaths.size()>0 && maskFrames != null && maskFrames.size()>0
                && FileUtils2.fileExist((String) bitmapPaths.get(0))) {
            BitmapListLayer bitmapListLayer = new BitmapListLayer(bitmapPaths, maskFrames, frameDuation, isLoop, padWidth, padHeight);

            if(isRenderThread()){
                bitmapListLayer.initLayer();
                addLayer(bitmapListLayer);
            }else{
                synchronized (pendingLayers) {
                    pendingLayers.add(bitmapListLayer);
                }
                bitmapListLayer.onAdded();
            }
            bitmapListLayer.addDisplayTimeRange(0, Long.MAX_VALUE);

            return bitmapListLayer;
        } else {
            LSOLog.e("addBitmapListLayer error bitmapPaths or maskPaths is null");
        }
        return null;
    }


    /**
     * A null or empty map returns null; the layer is visible for the whole output.
     */
    public BitmapListLayer addBitmapListLayer(Map multiMap) {
        if (multiMap != null && multiMap.size() > 0) {
            BitmapListLayer bitmapListLayer = new BitmapListLayer(multiMap, padWidth, padHeight);

            if(isRenderThread()){
                bitmapListLayer.initLayer();
                addLayer(bitmapListLayer);
            }else{
                synchronized (pendingLayers) {
                    pendingLayers.add(bitmapListLayer);
                }
                bitmapListLayer.onAdded();
            }
            bitmapListLayer.addDisplayTimeRange(0,Long.MAX_VALUE);

            return bitmapListLayer;
        } else {
            LSOLog.e("addBitmapLayer error bitmapTimes is null");
        }
        return null;
    }


    /*
    *加入一个画布层,用来画各种控件.
    */
    public CanvasLayer addCanvasLayer() {
        // Has no time range set here; in drawFrame its texture is refreshed before any other layer
        // draws.
        CanvasLayer canvasLayer = new CanvasLayer(padWidth, padHeight, null, DrawPadUpdateMode.AUTO_FLUSH);

        if (isRenderThread()) {
            canvasLayer.initLayer();
            addLayer(canvasLayer);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(canvasLayer);
            }
            canvasLayer.onAdded();
        }
        canvasLayer.fromDrawPad = true;
        return canvasLayer;
    }

    /*
    *添加一个GIF层
    */
    public GifLayer addGifLayer(String gifPath,long iniTimeUs,long endTimeUs) {
        // The file path is not checked here; the layer shows between iniTimeUs and endTimeUs.
        GifLayer gifLayer = new GifLayer(gifPath, padWidth, padHeight);

        if (isRenderThread()) {
            gifLayer.initLayer();
            addLayer(gifLayer);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(gifLayer);
            }
            gifLayer.onAdded();
        }
        gifLayer.fromDrawPad = true;
        gifLayer.addDisplayTimeRange(iniTimeUs, endTimeUs);

        return gifLayer;
    }
    /*
    *添加一个GIF层
    */
    public GifLayer addGifLayer(int  resId,long iniTimeUs,long endTimeUs) {
        GifLayer gifLayer = new GifLayer(context,resId, padWidth, padHeight);

        if (isRenderThread()) {
            gifLayer.initLayer();
            addLayer(gifLayer);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(gifLayer);
            }
            gifLayer.onAdded();
        }
        gifLayer.fromDrawPad = true;
        gifLayer.addDisplayTimeRange(iniTimeUs, endTimeUs);

        return gifLayer;
    }
    /**
     * GIF层,这里用LSOGifAsset描述GIF.
     */
    public GifLayer addGifLayer(LSOGifAsset gifAsset,long iniTimeUs,long endTimeUs) {
        GifLayer gifLayer = new GifLayer(gifAsset.filePath, padWidth, padHeight);

        if (isRenderThread()) {
            gifLayer.initLayer();
            addLayer(gifLayer);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(gifLayer);
            }
            gifLayer.onAdded();
        }
        gifLayer.fromDrawPad = true;
        gifLayer.addDisplayTimeRange(iniTimeUs, endTimeUs);


        return gifLayer;
    }

    /**
     * Audio is handled only by the audio manager and never drawn; the result is null once the
     * manager has been released.
     */
    public AudioLayer addAudioLayer(String audioFilePath, long startDurationUs, long rangeStart, long rangeDuration) {
        if (audioManager != null) {
            return audioManager.addAudioLayer(audioFilePath, startDurationUs, rangeStart, rangeDuration);
        }
        return null;
    }

    /**
     * 增加一个AE的anim.json文件层.
     */
    public AEJsonLayer addAeJsonLayer(LSOAeDrawable ae, long checkStartTime, long checkEndTime) {
        // Sized from the composition's own width and height rather than the pad; returns null when
        // there is no drawable or its composition has no layer list.
        if (ae == null || ae.getComposition().getLayers() == null) {
            return null;
        }
        int lottieW = ae.getComposition().getWidth();
        int lottieH = ae.getComposition().getHeight();

        AEJsonLayer aeCompositionLayer = new AEJsonLayer(ae.getComposition(), lottieW, lottieH);
        if (isRenderThread()) {
            aeCompositionLayer.initLayer();
            addLayer(aeCompositionLayer);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(aeCompositionLayer);
            }
            aeCompositionLayer.onAdded();
        }
        aeCompositionLayer.setPlayRange(checkStartTime, checkEndTime);
        return aeCompositionLayer;
    }
    /*
    *加入一个AE的json产生的图层...
    *@see {@link LSOAeCompositionAsset}
    */
    public LSOAECompositionLayer addAECompositionLayer(LSOAeCompositionAsset ecompositionAsset, long playStartTime, long playEndTime) {
        // Uses setTimeRange rather than addDisplayTimeRange to bound playback.
        LSOAECompositionLayer layer = new LSOAECompositionLayer(ecompositionAsset, padWidth, padHeight);

        if (isRenderThread()) {
            layer.initLayer();
            addLayer(layer);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(layer);
            }
            layer.onAdded();
        }
        layer.fromDrawPad = true;
        layer.setTimeRange(playStartTime, playEndTime);

        return layer;
    }

    /*
    * 加载MV层
    *
    * 可以用 {@link #addAudioLayer}方法增加另外的声音进入.
    */
    public MVCacheLayer addMVLayer(LSOMVAsset asset, long iniTimeUs,long endTimeUs, boolean ignoreAsset) {

        MVCacheLayer mvLayer=null;

        // A null asset returns null; audio from the MV file is added looping for endTimeUs minus
        // iniTimeUs, starting at iniTimeUs, unless ignoreAsset is true.
        if(asset!=null){
            mvLayer = new MVCacheLayer( asset.colorPath, asset.maskPath,padWidth, padHeight, DrawPadUpdateMode.AUTO_FLUSH);
            if(isRenderThread()){
                mvLayer.initLayer();
                addLayer(mvLayer);
            }else{
                synchronized (pendingLayers) {
                    pendingLayers.add(mvLayer);
                }
                mvLayer.onAdded();
            }
            mvLayer.fromDrawPad = true;

            if (mvLayer.mediaInfo.hasAudio() && !ignoreAsset) {
                AudioLayer audioLayer = audioManager.addAudioLayer(mvLayer.mediaInfo.filePath, iniTimeUs, 0, endTimeUs-iniTimeUs);
                if (audioLayer != null) {
                    audioLayer.setLooping(true);
                }
            }
            mvLayer.addDisplayTimeRange(iniTimeUs, endTimeUs);
        }

        return mvLayer;
    }
    /*
    *MV层
    * @param ignoreAsset 是否忽略素材本身的音频.
    */
    public MVCacheLayer addMVLayer(String colorFilePath, String maskFilePath, long iniTimeUs,long endTimeUs, boolean ignoreAsset) {

        MVCacheLayer mvLayer=null;

        // Both paths must be non-null; audio from the color file is added like in the asset
        // variant unless ignoreAsset is set.
        if(colorFilePath!=null && maskFilePath!=null){
            mvLayer = new MVCacheLayer( colorFilePath, maskFilePath,padWidth, padHeight, DrawPadUpdateMode.AUTO_FLUSH);
            if(isRenderThread()){
                mvLayer.initLayer();
                addLayer(mvLayer);
            }else{
                synchronized (pendingLayers) {
                    pendingLayers.add(mvLayer);
                }
                mvLayer.onAdded();
            }
            mvLayer.fromDrawPad = true;

            if (mvLayer.mediaInfo.hasAudio() && !ignoreAsset) {  //需要加入的声音.
                AudioLayer audioLayer = audioManager.addAudioLayer(mvLayer.mediaInfo.filePath, iniTimeUs, 0, endTimeUs-iniTimeUs);
                if (audioLayer != null) {
                    audioLayer.setLooping(true);
                }
            }
            mvLayer.addDisplayTimeRange(iniTimeUs, endTimeUs);
        }

        return mvLayer;
    }
    /*
    *加入一个数据布局
    */
    public DataLayer addDataLayer(int dataWidth, int dataHeight, long startTimeUs, long endTimeUs) {
        // dataWidth and dataHeight give the size of the data fed to the layer, separate from the
        // pad size.
        DataLayer dataLayer = new DataLayer(dataWidth, dataHeight, padWidth, padHeight, null, DrawPadUpdateMode.AUTO_FLUSH);

        if (isRenderThread()) {
            dataLayer.initLayer();
            addLayer(dataLayer);
        } else {
            synchronized (pendingLayers) {
                pendingLayers.add(dataLayer);
            }
            dataLayer.onAdded();
        }
        dataLayer.fromDrawPad = true;
        dataLayer.addDisplayTimeRange(startTimeUs, endTimeUs);

        return dataLayer;
    }

    /**
     * 增加一个相片集层,把{@link LSOPhotoAlbumAsset}加入无界面合成.
     */
    public LSOPhotoAlbumLayer addPhotoAlbumLayer(LSOPhotoAlbumAsset photoAlbumAsset) {
        // A null asset returns null; the album layer plays from 0 with no end bound.
        if(photoAlbumAsset!=null) {
            LSOPhotoAlbumLayer layer = new LSOPhotoAlbumLayer(photoAlbumAsset, padWidth, padHeight);
            if (isRenderThread()) {
                layer.initLayer();
                addLayer(layer);
            } else {
                synchronized (pendingLayers) {
                    pendingLayers.add(layer);
                }
                layer.onAdded();
            }
            layer.setTimeRange(0,Long.MAX_VALUE);

            return layer;
        }
        return null;
    }
    /**
     * Unlike the other add methods, a SubLayer never gets initLayer or onAdded; it is only flagged
     * as user-laid-out and added, now or at the next applyPendingChanges.
     */
    public boolean addSubLayer(SubLayer subLayer) {
        if (subLayer != null) {
            if (isRenderThread()) {
                subLayer.setLayoutByUser(true); //用于表示我们自己设置了Layout,
                addLayer(subLayer);
            } else {
                synchronized (pendingLayers) {
                    pendingLayers.add(subLayer);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ignored once running is true, which happens during setup, so it must be called before setup.
     */
    public void setEncodeBitrate(int bitrate) {
        if (!running) {
            encodeBitrate = bitrate;
        }
    }
    /**
     * 设置帧率,范围15到60帧
     */
    public void setFrameRate(int  fps){
        // Values outside 15 to 60 are ignored and leave the previous rate, including the zero that
        // selects 25 fps or the averaged video rate.
        if(fps<=60 && fps>=15) {
            this.frameRate = fps;
        }
    }
}
