/*
 * Renders a stack of layers offscreen on its own thread and hands each frame's pixels to an
 * AeSliceRenderer, which readFrame later queries by time. Layers are added while the render is not
 * running (each add method returns null otherwise), and prepareLayers fixes the canvas size and
 * pushes it to every layer. start then launches run, which builds an EGL surface of that size,
 * renders two priming frames, and loops renderLayers and saveFrame until stopped or until the
 * first JSON or segment layer reports completion. stop and run coordinate through mLock and
 * mCaptured: stop blocks until run signals through notifyWaiters.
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
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AE渲染器, 运行在独立线程上, 离屏渲染,无需Surface或GLSurfaceView.
 * <p>
 * 支持{@link AEJsonLayer}, {@link AEVideoLayer}, {@link AEMVLayer};
 */
public final class AECompositionRender implements Runnable
{
    /**
     * 渲染锁
     */
    private final Object mLock = new Object();

    /**
     * 渲染结束同步信号
     */
    private volatile boolean mCaptured = false;

    /**
     * 渲染线程运行标志位<p>
     * 注意:当mRunning是false,并不表示渲染结束!! 有可能在准备中...
     *
     * @see #isRunning()
     */
    private AtomicBoolean mRunning = new AtomicBoolean(false);

    /**
     * Offscreen EGL surface created and made current in run; renderLayers and saveFrame run on
     * that same thread afterwards.
     */
    private EglSurface mInputSurface;

    private PixelReader mReader = null;
    /**
     * The same array is passed to feedFrame for every frame, so its contents are overwritten by
     * the next read; it is sized rowStride × height in run.
     */
    private byte[] mPixels = null;
    private IntBuffer mPixelPBO;

    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * 静音标志位
     */
    private boolean mMuted;

    /**
     * AE图层列表
     */
    private ArrayList<Layer> mLayers = new ArrayList<>();
    /**
     * Bitmap and sequence layers, drawn in insertion order after every entry of mLayers.
     */
    private ArrayList<BitmapLayer> mOverlayLayers = new ArrayList<>();

    /**
     * Single overlay from setOverlayBitmap, drawn after all other layers and placed at
     * mOverlayPosition right after initLayer in run.
     */
    private BitmapLayer mOverlayLayer;

    /**
     * Audio source of the composition: the last added MV or video layer whose media has an audio
     * track.
     */
    private String audioPath;

    private LSOLayerPosition mOverlayPosition = LSOLayerPosition.LEFT_TOP;

    /**
     * AE合成的时长
     */
    private long mDuration;

    /**
     * 帧间隔
     */
    private int frameInterval = 300;


    /**
     * Created in run once the reader's row stride is known; it is null before the thread starts,
     * so readFrame returns false until then.
     */
    private AeSliceRenderer mVideoEncoder;


    private AeCompositionSource mPreviewComposition = null;


    private int mLastWidth = 0;
    private int mLastHeight = 0;

    private int mRotation = 0;


    /**
     * Clock source: when set, each frame's timestamp is read from this layer instead of advancing
     * by the fixed step, and the most recent addJsonLayer call wins.
     */
    private AEJsonLayer mAeJsonLayer = null;


    private long mStartTimeMs = 0;
    private boolean mReady = false;


    /**
     * totalTime sums the milliseconds spent on each main-loop frame, and copyCount counts those
     * frames.
     */
    private long totalCopyTime = 0;
    private long totalTime = 0;
    private int copyCount = 0;

    public AECompositionRender() {
        mRunning.set(false);
    }


    /**
     * Draws one frame in two passes bracketed by LayerShader.prepareFrame and finishFrame: first
     * drawFrame and prepareTransform for all layers, then onDraw, setCurrentTime and
     * finishTransform for all. The order is mLayers, then the overlay list, then mOverlayLayer. A
     * failed prepareFrame throws, and run's catch turns that into a full teardown.
     */
    private void renderLayers(long curFrameTimeUs) throws IOException {
        if (!LayerShader.prepareFrame(0, 0, 0, 0, 3)) {
            throw new IOException("AE build layer error. maybe not Permission");
        }

        for (Layer layer : mLayers) {
            // MV layers decode their next frame here, before drawFrame in the same pass uses it.
            if (layer instanceof AEMVLayer) {
                ((AEMVLayer) layer).decodeFrame();
            }
            layer.drawFrame();
            layer.prepareTransform();
        }

        for (BitmapLayer layer : mOverlayLayers) {
            layer.drawFrame();
            layer.prepareTransform();
        }

        if (mOverlayLayer != null) {
            mOverlayLayer.drawFrame();
            mOverlayLayer.prepareTransform();
        }

        for (Layer layer : mLayers) {
            layer.onDraw();
            layer.setCurrentTime(curFrameTimeUs);
            layer.finishTransform();
        }


        for (Layer layer : mOverlayLayers) {
            layer.onDraw();
            layer.setCurrentTime(curFrameTimeUs);
            layer.finishTransform();
        }
        if (mOverlayLayer != null) {
            mOverlayLayer.onDraw();
            mOverlayLayer.setCurrentTime(curFrameTimeUs);
            mOverlayLayer.finishTransform();
        }

        LayerShader.finishFrame();

    }


    private int err_count = 0;
    private long mCurFrameTimeUs = 0;

    /**
     * 读取当前渲染的一帧, 并送给mVideoEncoder.
     */
    private void saveFrame() {
        // The counter is checked before it is incremented and is never reset, so the first three
        // failed reads are silent and each one from the fourth on logs. A failed read feeds
        // nothing to the encoder.
        if (mReader.readPixels(mPixels)) {
            if (mVideoEncoder != null) {
                mVideoEncoder.feedFrame(mPixels, mCurFrameTimeUs);
            }
        } else {
            if (err_count > 2) {
                LSOLog.e("AERender read data error....");
            }
            err_count++;
        }
    }


    /**
     * Wakes stop's wait loop. stop resets mCaptured to false after taking mLock, so only a signal
     * sent after that point ends its wait.
     */
    private void notifyWaiters() {
        synchronized (mLock) {
            mCaptured = true;
            mLock.notify();
        }
    }


    /**
     * 在合成中添加AE的json文件图层<p>
     */
    public final AEJsonLayer addJsonLayer(LSOAeDrawable ldrawable) {

        // Rejected while running because run iterates mLayers on the render thread.
        if (mRunning.get()) {
            return null;
        }

        if (ldrawable == null || ldrawable.getComposition().getLayers() == null) {
            return null;
        }

        if (ldrawable.checkImageSizeLimit()) {
            return null;
        }
        frameInterval = ldrawable.getFrameCount();
        // Each JSON layer overwrites the duration, converting its millisecond length to
        // microseconds, e.g. 3,000 ms becomes 3,000,000 us.
        mDuration = ldrawable.getComposition().getDurationMs() * 1000L;
        AEJsonLayer layer = new AEJsonLayer(ldrawable.getComposition(), ldrawable.getComposition().getWidth(), ldrawable.getComposition().getHeight());
        mLayers.add(layer);

        mAeJsonLayer = layer;

        layer.setScaledToPadSize();
        return layer;
    }


    /**
     * 在合成中添加AEMV图层<p>
     *
     * @param MainPath  主要展示内容的url路径
     * @param AlphaPath 透明通道视频的路径
     */
    public final AEMVLayer addMvLayer(String MainPath, String AlphaPath) {

        if (MainPath == null || AlphaPath == null) {
            return null;
        }

        BoxMediaInfo mainInfo = new BoxMediaInfo(MainPath);
        BoxMediaInfo alphaInfo = new BoxMediaInfo(AlphaPath);

        if ((!mainInfo.prepare()) || !alphaInfo.prepare()) {
            return null;
        }

        if (mRunning.get()) {
            return null;
        }

        AEMVLayer layer = new AEMVLayer(mainInfo, alphaInfo);
        // Fills the duration only if nothing has set it yet, so an earlier JSON or video layer's
        // length wins. vDuration is scaled by 1,000,000 into microseconds, e.g. 2.5 becomes
        // 2,500,000.
        if (mDuration == 0) {
            mDuration = (long) (mainInfo.vDuration * 1000000f);
        }

        layer.setScaledToPadSize();
        mLayers.add(layer);


        // The main file's audio is preferred, and the alpha file is used only when the main file
        // has none. Either one replaces any audio path chosen by an earlier layer.
        if (mainInfo.hasAudio()) {
            audioPath = MainPath;
        } else if (alphaInfo.hasAudio()) {
            audioPath = AlphaPath;
        }

        return layer;
    }


    /**
     * 在合成中添加AEVideo图层<p>
     *
     * @param mainPath 主画面的url路径
     */
    public final AEVideoLayer addVideoLayer(String mainPath) {
        // Size and duration are always overwritten.
        if (mRunning.get()) {
            return null;
        }
        BoxMediaInfo info = new BoxMediaInfo(mainPath);
        if (info.prepare()) {

            mWidth = info.getWidth();
            mHeight = info.getHeight();

            mDuration = (long) (info.vDuration * 1000000f);

            AEVideoLayer videoLayer = new AEVideoLayer(info,
                    mWidth, mHeight,
                    null,
                    DrawPadUpdateMode.AUTO_FLUSH);

            mLayers.add(videoLayer);
            videoLayer.setScaledToPadSize();
            if (info.hasAudio()) {
                audioPath = mainPath;
            }
            return videoLayer;
        } else {
            LSOLog.e("AERender addBgVideoLayer error. input prepare error." + mainPath);
            return null;
        }
    }


    /**
     * 在合成中添加Bitmap图层<p>
     *
     * @param bitmap 图层的图片
     */
    public final BitmapLayer addBitmapLayer(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || mRunning.get()) {
            return null;
        }
        BitmapLayer layer = new BitmapLayer(bitmap);
        layer.setVisibility(true);
        mOverlayLayers.add(layer);
        return layer;
    }


    /**
     * 设置覆盖层图层, 在其他图层之后绘制.
     *
     * @param overlayBitmap   覆盖层的图片
     * @param overlayPosition overlayBitmap显示的位置
     */
    public final BitmapLayer setOverlayBitmap(Bitmap overlayBitmap, LSOLayerPosition overlayPosition) {
        if (overlayBitmap == null || overlayBitmap.getWidth() <= 0 || overlayBitmap.getHeight() <= 0 || mRunning.get()) {
            return null;
        }
        // Replaces any previous overlay; the position is applied only in run, right after
        // initLayer.
        mOverlayLayer = new BitmapLayer(overlayBitmap);
        mOverlayPosition = overlayPosition;
        mOverlayLayer.setVisibility(true);
        return mOverlayLayer;
    }

    /**
     * 在合成中添加Bitmap序列帧图层<p>
     *
     * @param bitmaps         要显示的Bitmap列表
     * @param frameTimeUs     每帧显示的时间us
     * @param isBlockDigitMan 传给序列帧图层的标志
     */
    public final BitmapLayer addBitmapSequenceLayer(ArrayList<Bitmap> bitmaps, long frameTimeUs, boolean isBlockDigitMan) {
        if (bitmaps == null || bitmaps.size() <= 0 || mRunning.get()) {
            return null;
        }
        BitmapLayer layer = new BitmapLayer(bitmaps, frameTimeUs, isBlockDigitMan);
        layer.setVisibility(true);
        mOverlayLayers.add(layer);
        return layer;
    }


    /**
     * 静音<p>
     *
     * @param mute true则静音
     */
    protected final void setMuted(boolean mute) {
        mMuted = mute;
    }


    private AtomicBoolean mPrepared = new AtomicBoolean(false);


    /**
     * 初始化并准备所有图层
     *
     * @return 返回true代表成功, false失败.
     */
    public final boolean prepareLayers() {
        // After one success the computed size is kept, and layers added later never receive
        // setCanvasSize from this method.
        if (mPrepared.get()) {
            return true;
        }

        // Size priority is a JSON layer's canvas, else an MV layer's size, else a video layer's
        // size. None of the loops break, so the last matching layer of each kind wins.
        for (Layer layer : mLayers) {
            if (layer instanceof AEJsonLayer)
            {
                AEJsonLayer aelayer = (AEJsonLayer) layer;
                mWidth = aelayer.canvasWidth;
                mHeight = aelayer.canvasHeight;
                aelayer.getDrawable();
            }
        }

        if (mWidth == 0 || mHeight == 0) {
            for (Layer layer : mLayers) {
                if (layer instanceof AEMVLayer)
                {
                    AEMVLayer mvlayer = (AEMVLayer) layer;
                    mWidth = mvlayer.getWidth();
                    mHeight = mvlayer.getHeight();
                }
            }
        }
        if (mWidth == 0 || mHeight == 0) {
            for (Layer layer : mLayers) {
                if (layer instanceof AEVideoLayer)
                {
                    AEVideoLayer vlayer = (AEVideoLayer) layer;
                    mWidth = vlayer.getLayerWidth();
                    mHeight = vlayer.getLayerHeight();
                }
            }
        }

        // Both sides are rounded with alignTo16Round unless the area is exactly 960×540 and none
        // of the HardwareCheck flags is set. On flagged hardware the rounding always applies.
        if((mWidth*mHeight!=960*540)||
                HardwareCheck.isHisiSftChip ||HardwareCheck.isHisi6620Chip || HardwareCheck.isLegacySdk || HardwareCheck.isMtk6Cpu ){
            mWidth= EncodeUtil.alignTo16Round(mWidth);
            mHeight=EncodeUtil.alignTo16Round(mHeight);
        }

        // Large sizes are scaled down side by side. At an area of 1920×1080 or more, a side of
        // 1920 becomes 1280 and a side of 1080 or 1088 becomes 720, e.g. 1920×1088 gives 1280×720
        // and 1080×1920 gives 720×1280. Other values such as 2560 pass through unchanged.
        if(mWidth*mHeight>=1920*1080){

            if(mWidth==1920){
                mWidth=1280;
            }
            if(mWidth==1080 || mWidth==1088 ){
                mWidth=720;
            }
            if(mHeight==1920){
                mHeight=1280;
            }
            if(mHeight==1080 ||mHeight==1088){
                mHeight=720;
            }
        }

        // A zero or negative side (e.g. no layers, or media that reported no size) fails without
        // setting mPrepared, so a later call retries.
        if (mWidth > 0 && mHeight > 0) {

            for (Layer layer : mLayers) {
                layer.setCanvasSize(mWidth, mHeight);
            }
            for (BitmapLayer layer : mOverlayLayers) {
                layer.setCanvasSize(mWidth, mHeight);
            }
            if (mOverlayLayer != null) {
                mOverlayLayer.setCanvasSize(mWidth, mHeight);
            }
            mPrepared.set(true);
            return true;
        } else {
            LSOLog.e("Ae frame render Enger is error. pad size:" + mWidth + " x " + mHeight);
            return false;
        }
    }


    /**
     * 读取指定时间的frame到bytes数组中
     *
     * @param bytes  存储数据的数组
     * @param timeUs 需要读取的aeFrame的时间
     * @return true 读取frame成功，false 读取失败
     */
    public final synchronized boolean readFrame(byte[] bytes, long timeUs) {

        // Asks the encoder's takeFrameAt for a file path, then reads that file's bytes into the
        // caller's array; the method is synchronized, so callers take turns. It returns false
        // before run has created the encoder, when no path comes back, or when reading throws.
        String mImagePath = null;
        if (mVideoEncoder != null) {
            mImagePath = mVideoEncoder.takeFrameAt(timeUs);
        }

        if (mImagePath != null) {
            try {
                InputStream in = new BufferedInputStream(new FileInputStream(mImagePath));
                in.read(bytes);
                FileUtils2.closeQuietly(in);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * In microseconds: the last addJsonLayer or addVideoLayer call sets it, addMvLayer fills it
     * only while it is still zero, and it stays zero if no layer provided one.
     */
    public final long getDurationUs() {
        return mDuration;
    }

    /**
     * 获取渲染分辨率的宽度
     */
    public final int getWidth() {
        return mWidth;
    }

    /**
     * 获取渲染分辨率的高度
     */
    public final int getHeight() {
        return mHeight;
    }


    /**
     * 开启渲染线程
     */
    public final boolean start() {

        // A second call while running does nothing. The return value is mReady as read at this
        // moment; run sets it only after creating its EGL surface on the new thread, so a call
        // right after launching can return false.
        if (!mRunning.get()) {
            mRunning.set(true);
            new Thread(this).start();
        }
        return mReady;
    }


    /**
     * 强制停止渲染线程
     */
    public final void stop() {
        // While running, this clears mRunning and waits on mLock until run calls notifyWaiters
        // after its cleanup. mCaptured is reset first so that the earlier priming signal doesn't
        // end the wait. If the render is not running, only the encoder is stopped.
        synchronized (mLock) {
            if (mRunning.get()) {
                mRunning.set(false);

                mCaptured = false;
                while (!mCaptured) {
                    try {
                        mLock.wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            } else {
                if (mVideoEncoder != null) {
                    mVideoEncoder.stop();
                }
            }
        }

        mRunning.set(false);
    }

    /**
     * 查找线程是否在运行
     *
     * @return true 在运行，false 已经结束或者还未开启
     */
    private boolean rgbaOutput;
    private volatile boolean released;

    /** Frames are kept as RGBA (true) or converted to NV21 (false, the default). */
    public final void setRgbaOutput(boolean value) {
        rgbaOutput = value;
        if (mVideoEncoder != null) {
            mVideoEncoder.setStopped(value);
        }
    }

    public final boolean isReleased() {
        return released;
    }

    /** Stops the render thread; the render can't be used afterwards. */
    public final void release() {
        // released is set only after stop returns, which follows run's cleanup when the thread was
        // running.
        stop();
        released = true;
    }

    public final boolean isRunning() {
        return mRunning.get();
    }

    private AtomicBoolean finished = new AtomicBoolean(false);


    @Override
    public final void run() {
        try {
            // Surface, reader and encoder are built on the render thread so that they belong to
            // the EGL context made current here.
            mInputSurface = new EglSurface();
            mInputSurface.createSurface(mWidth, mHeight);
            mInputSurface.makeCurrent();
            mReady = true;

            CompositionBridge.shaderStep3(mWidth, mHeight);
            CompositionBridge.shaderStep4();
            mReader = new PixelReader(mWidth, mHeight);
            mPixelPBO=IntBuffer.allocate(mWidth*mHeight);
            // mPixels holds rowStride × height bytes, and the encoder is given the same stride to
            // walk the rows.
            mPixels = new byte[mReader.getRowStride() * mHeight];
            mVideoEncoder = new AeSliceRenderer(mWidth, mHeight, mReader.getRowStride());
            mVideoEncoder.setStopped(rgbaOutput);
            mVideoEncoder.start();



            // Layers are initialized on the render thread after the context is current and before
            // any renderLayers call.
            for (Layer layer : mLayers) {
                layer.initLayer();
            }

            for (BitmapLayer layer : mOverlayLayers) {
                layer.initLayer();
            }

            if (mOverlayLayer != null) {
                mOverlayLayer.initLayer();
                mOverlayLayer.setPosition(mOverlayPosition);
            }

            mReady = true;

            err_count = 0;

            // Two frames are rendered and fed before waiters are signaled.
            for (int i = 0; i < 2; i++) {
                if (mAeJsonLayer != null) {
                    mCurFrameTimeUs = mAeJsonLayer.getCurrentFrameTimePtsUs();
                } else {
                    // Without a JSON layer the timestamp advances by a fixed 40,000 us per
                    // frame.
                    mCurFrameTimeUs += 40000L;
                }

                renderLayers(mCurFrameTimeUs);
                saveFrame();
            }

            // Signals only while still running. If stop already cleared the flag, its wait is
            // ended instead by the notify after cleanup, so stop returns only once resources are
            // released.
            synchronized (mLock) {
                if (mRunning.get()) {
                    notifyWaiters();
                }
            }

            while (mRunning.get()) {


                // 以第一个AEJsonLayer或AESegmentLayer的状态判断是否结束
                boolean finished = false;
                // Only the first JSON or segment layer found in mLayers decides completion; with
                // neither present, the loop runs until stop.
                for (Layer layer : mLayers) {
                    if (layer instanceof AEJsonLayer) {
                        finished = ((AEJsonLayer) layer).isAnimationFinished();
                        break;
                    } else if (layer instanceof AESegmentLayer) {
                        finished = ((AESegmentLayer) layer).isFinished();
                        break;
                    }
                }

                if (finished) {
                    break;
                }

                if (mVideoEncoder != null) {
                    // 获取开始时间
                    long start = EncodeUtil.nowMillis();


                    if (mAeJsonLayer != null) {
                        mCurFrameTimeUs = mAeJsonLayer.getCurrentFrameTimePtsUs();
                    } else {
                        // Same fixed step as in the priming loop when no JSON layer drives time.
                        mCurFrameTimeUs += 40000L;
                    }

                    renderLayers(mCurFrameTimeUs);
                    saveFrame();
                    // 获取结束时间
                    long end = EncodeUtil.nowMillis();

                    totalTime += end - start;
                    copyCount++;
                }
            }

            // Reads the last rendered frame once more and feeds it again with the same timestamp.
            saveFrame();

            finished.set(true);
            if (mReader != null) {
                mReader = null;
            }
            for (Layer layer : mLayers) {
                layer.release();
            }
            for (Layer layer : mOverlayLayers) {
                layer.release();
            }
            // requestFinish is always called, but stop only when the loop ended through stop()
            // with mRunning already false. When the animation finished on its own, mRunning is
            // still true and the encoder only receives requestFinish.
            if (mVideoEncoder != null) {
                mVideoEncoder.requestFinish();
            }
            if (!mRunning.get()) {
                mVideoEncoder.stop();
            }
            if (mInputSurface != null) {
                mInputSurface.release();
                mInputSurface = null;
            }

            // Cleared before notifying, so stop and isRunning see the thread as done.
            mRunning.set(false);
            notifyWaiters();

        } catch (Exception e) {
            // Any failure, including the IOException from renderLayers, releases the layers,
            // encoder and surface and still notifies, so a blocked stop returns.
            mRunning.set(false);
            e.printStackTrace();
            LSOLog.e("AECompAssetRender run is error:", e);
            for (Layer layer : mLayers) {
                layer.release();
            }
            for (Layer layer : mOverlayLayers) {
                layer.release();
            }
            if (mVideoEncoder != null) {
                mVideoEncoder.stop();
            }
            if (mInputSurface != null) {
                mInputSurface.release();
                mInputSurface = null;
            }
            notifyWaiters();
        }
    }
}
