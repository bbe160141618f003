/*
 * Wraps an AECompositionRender engine. The caller adds layers, calls prepare or startAeRender, and
 * then pulls finished frames by time with getFrame. Adding a video as the first layer switches
 * output from RGBA to YUV, and prepare passes that choice to the engine, so layers must be added
 * before preparing. getFrame and isPastEnd share the object's monitor. Lifetime is reference
 * counted: retain raises the count, release lowers it, and the engine is released once when the
 * count reaches zero or below.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import com.lansosdk.LanSongAe.LSOAeDrawable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AE 合成素材, 由三个部分组成， 第一层是可替换的视频，第二层是AE动画效果，第三层是可选的MV视频图层;
 * 另外还可以添加图片图层和Logo图层.
 * <p>
 * 用下面的方法来添加对应的每一个图层
 * {@link #addFirstLayer(String)}<br>
 * {@link #addSecondLayer(LSOAeDrawable)}<br>
 * {@link #addThirdLayer(String, String)}<br>
 * {@link #addLogoLayer(Bitmap, LSOLayerPosition)}<br>
 * <p>
 */
public class LSOAeCompositionAsset extends LSOAsset {

    private boolean hasSecondLayer = false;
    private AECompositionRender engine = new AECompositionRender();
    private LSOAeDrawable drawable;
    private boolean closed = false;
    /**
     * True until a video first layer is added; read through isRgbaMode to choose RGBA or YUV
     * buffers.
     */
    private boolean rgbaOutput = true;
    private boolean looping = true;
    /**
     * Zero until prepare succeeds.
     */
    private long durationUs = 0;
    /**
     * Starts at 0, so a release with no earlier retain drops it to -1 and frees the engine at
     * once.
     */
    private AtomicInteger refCount = new AtomicInteger(0);
    /**
     * Guards against releasing the engine twice.
     */
    private AtomicBoolean released = new AtomicBoolean(false);

    /**
     * 获取输出分辨率宽
     *
     * @return 输出宽度
     */
    protected final int getWidth() {
        // Falls back to 640 when there is no engine; getHeight uses the same value.
        return engine != null ? engine.getWidth() : 640;
    }

    /**
     * 不循环时, 判断此 Output帧 offsetUs是否已经在ae最后一帧后面.
     */
    protected final synchronized boolean isPastEnd(long offsetUs) {
        // A looping asset is never past its end; otherwise any offset beyond durationUs is.
        return !looping && offsetUs > durationUs;
    }

    /**
     * 获取一帧合成后的图像数据
     *
     * @param getUs          需要获取的时间戳
     * @param RgbaOrYuvByets 保存RGBA数据或 i420数据.
     * @return 获取成功或失败
     */
    protected final synchronized boolean getFrame(byte[] RgbaOrYuvByets, long getUs) {
        if (engine == null) return false;
        // Example: with a duration of 3,000,000, a request for 7,500,000 wraps to 4,500,000 and
        // then 1,500,000. An exact multiple such as 6,000,000 stops at 3,000,000, not 0, because
        // the loop runs only while the time is greater than the duration.
        if (getUs > durationUs) {
            if (looping) {
                while (getUs > durationUs) {
                    getUs -= durationUs;
                }
                return engine.readFrame(RgbaOrYuvByets, getUs);
            } else {
                // Without looping, a request past the end fails; callers check isPastEnd to avoid
                // retrying it.
                return false;
            }
        }
        return engine.readFrame(RgbaOrYuvByets, getUs);
    }

    /**
     * 添加图片图层
     */
    public BitmapLayer addBitmapLayer(Bitmap bitmap) {
        if (engine == null || engine.isReleased() || bitmap == null) {
            LSOLog.e("LSOAeCompositionAsset 增加图片图层失败...");
            return null;
        } else {
            return engine.addBitmapLayer(bitmap);
        }
    }
    /**
     * The frame duration and loop flag go to the engine as given; an empty list is not rejected
     * here.
     */
    public BitmapLayer addBitmapLayer(ArrayList<Bitmap> bitmaps,long frameDurationUs,boolean isLoop) {
        if (engine == null || engine.isReleased() || bitmaps == null) {
            LSOLog.e("LSOAeCompositionAsset 增加图片图层失败...");
            return null;
        } else {
            return engine.addBitmapSequenceLayer(bitmaps,frameDurationUs, isLoop);
        }
    }

    /**
     * 添加Logo图层
     *
     * @param position 图层位置
     * @param bitmap   bitmap
     */
    public BitmapLayer addLogoLayer(Bitmap bitmap, LSOLayerPosition position) {
        if (engine == null || engine.isReleased() || bitmap == null) {
            LSOLog.e("LSOAeCompositionAsset 增加图片图层失败...");
            return null;
        } else {
            return engine.setOverlayBitmap(bitmap, position);
        }
    }

    /**
     * 获取输出分辨率高
     *
     * @return 输出高度
     */
    protected final int getHeight() {
        return engine != null ? engine.getHeight() : 640;
    }

    /**
     * 判断是否输出RGBA
     */
    protected final boolean isRgbaMode() {
        return rgbaOutput;
    }

    /**
     * 引用计数加一
     */
    protected final synchronized void retain() {
        // The increment is a single atomic step, so it cannot interleave with release.
        refCount.incrementAndGet();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Finalization counts as one release, so it frees the engine only if the count then falls
        // to zero or below.
        this.release();
        LSOLog.d("LSOAeCompositionAsset finalize...");
    }


    public LSOAeDrawable getDrawable() {
        return drawable;
    }

    /**
     * 初始化第一层（视频层)
     *
     * @param filePath 视频文件路径
     * @return 第一图层对象
     */
    public AEVideoLayer addFirstLayer(String filePath) {
        if (engine != null && !engine.isReleased() && FileUtils2.fileExist(filePath)) {
            AEVideoLayer layer = engine.addVideoLayer(filePath);
            if (layer != null) {
                // Only a successfully added video switches output to YUV, and the engine learns of
                // it only in prepare.
                rgbaOutput = false;
            }
            return layer;
        } else {
            return null;
        }
    }


    public boolean prepare() {
        boolean result = false;
        if (engine != null && engine.prepareLayers()) {
            durationUs = engine.getDurationUs();
            engine.setRgbaOutput(rgbaOutput);
            // Over 30,000,000 us fails. Between 15 and 30 seconds the output must not exceed
            // 1280*720 pixels, so 1920x1080 at 20 s fails while 1920x1080 at 10 s passes.
            if (durationUs > 1000 * 1000 * 30) {
                LSOLog.e("LSOAeCompositionAsset current not support duration >30s.大于30秒不支持; 或");
            } else if (durationUs > 1000 * 1000 * 15 && getWidth() * getHeight() > (1280 * 720)) {
                LSOLog.e("LSOAeCompositionAsset 资源请勿大于 720P.");
            } else {
                result = true;
            }
        }
        return result;
    }


    /**
     * 添加第三层(MV视频图层)
     *
     * @return 第三图层对象
     */
    public AEMVLayer addThirdLayer(String vPath, String jsonPath) {
        if (engine == null || engine.isReleased() || vPath == null || jsonPath == null) {
            return null;
        } else {
            AEMVLayer layer = engine.addMvLayer(vPath, jsonPath);
            if (layer == null) {
                LSOLog.e("LSOAeCompositionAsset addThirdLayer MV Video error.");
            }
            return layer;
        }

    }

    /**
     * 添加AE第二层动画
     *
     * @return 第二图层对象, 失败返回null
     */
    public AEJsonLayer addSecondLayer(LSOAeDrawable drawable) {
        // Only one AE layer is allowed. A failed add leaves the flag false so another attempt is
        // possible, but the drawable is stored either way.
        if (hasSecondLayer) {
            LSOLog.e("已经增加第二层(AE图层). 请确认你的增加顺序.");
            return null;
        }
        if (engine == null || engine.isReleased()) return null;

        AEJsonLayer layer = engine.addJsonLayer(drawable);
        if (layer == null) {
            LSOLog.e("LSOAeCompositionAsset addSecondLayer error.");
        }
        hasSecondLayer = (layer != null);
        this.drawable = drawable;
        return layer;
    }

    /**
     * 设置是否循环播放,默认TRUE
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * 判断refCount 为0, 并且未释放...调用引擎的close方法...
     */
    @Override
    public void release() {
        // With two retains, the first release leaves 1 and does nothing; the second reaches 0, and
        // the compareAndSet lets only one caller free the engine. Later calls only lower the count
        // further.
        if (refCount.decrementAndGet() <= 0 && released.compareAndSet(false, true)) {
            if (engine != null) {
                engine.release();
            }
            LSOLog.d("LSOAeCompositionAsset released...");
            released.set(true);
        }
    }

    /**
     * 启动引擎渲染线程
     */
    public void startAeRender() {
        // The engine starts only if the checks in prepare pass; otherwise nothing happens and no
        // result is returned.
        if (prepare()) {
            engine.start();
        }
    }

}
