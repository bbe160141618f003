/*
 * Renders a video asset as a drawpad layer that shows frames only inside a start-to-end time
 * window. The constructors start the asset's decoder and build either a ConcatVideoSource (first
 * constructor) or, when reverse is requested, a TrimVideoSource over the cut range (second
 * constructor). initEffect fits the sprite to the pad, sets up the projection and sub-layer host,
 * then wakes the thread blocked in onUpdate. drawFrame pulls a texture for the time elapsed since
 * startTimeUs and runs effects and sub-layers on it, and onDraw places the result on the pad.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.Matrix;

/**
 * 当一个视频时长小于输出视频时长时,使用该图层进行多次拼接填充.
 * <p>
 * 继承自{@link Layer} 创建该图层时, 必须传入需要播放的{@link LSOVideoAssetOld}资源.
 */
public class VideoConcatLayer extends Layer {
    private LSOVideoAssetOld videoAsset;
    private LSOVideoOption2 option;
    /**
     * Each constructor builds at most one source: the first sets only videoSource, and the second
     * sets trimSource only when reverse is true, leaving both null otherwise.
     */
    private TrimVideoSource trimSource;
    private ConcatVideoSource videoSource;

    private int videoWidth;
    private int videoHeight;
    private final QuadVertices transform = new QuadVertices(GlConstants.DEFAULT);
    private LayerManager3 subLayerHost;
    private int[] textureIds = new int[1];

    /**
     * Guards frameReady so that onUpdate can block until initEffect signals that GL setup is done.
     */
    private Object frameLock = new Object();

    private float[] projectionMatrix = new float[16];
    private float[] mvpMatrix;
    /**
     * Becomes true once drawFrame has produced a texture; onDraw draws nothing until then.
     */
    private boolean frameDrawn;
    private OffscreenTarget offscreen;
    private volatile boolean frameReady = false;

    /**
     * Play window in microseconds, compared against currentTimeUs with both bounds inclusive.
     */
    private long startTimeUs = 0;
    protected long endTimeUs = 0;

    /**
     * Set only by setMirrored and passed to videoSource.getTexture for each frame; the
     * constructor's reverse argument only decides whether trimSource is built.
     */
    private boolean reverse = false;

    /**
     * 当视频的播放时长,小于合成的时长,用该方法填充,使视频的时长符合
     * 新建VideoConcatLayer
     *
     * @param context   上下文句柄
     * @param videoAsset 需要填充的视频资源,必须是新建的,因为会通过
     *                   {@link LSOVideoAssetOld#startDecoder()} 进行开始播放;
     * @param option      选项
     * @param width       宽度
     * @param height      高度
     */
    public VideoConcatLayer(Context context, LSOVideoAssetOld videoAsset,
                            LSOVideoOption2 option, int width, int height) {
        super(width, height, null, DrawPadUpdateMode.AUTO_FLUSH);

        this.videoAsset = videoAsset;
        // Decoding starts when the layer is constructed, before any GL setup happens in
        // initEffect.
        this.videoAsset.startDecoder();
        this.option = option;
        videoSource = new ConcatVideoSource(this.videoAsset, option,
                width, height);
        videoWidth = this.videoAsset.mediaInfo.getWidth();
        videoHeight = this.videoAsset.mediaInfo.getHeight();

        super.transform = new SpriteTransform(transform);
    }

    /**
     * VideoConcatLayer构造函数.
     *
     * @param asset     视频资源
     * @param option    asset的播放选项,主要指定输入asset的播放裁剪时间段
     * @param reverse   是否倒序播放
     * @param outWidth  输出的宽
     * @param outHeight 输出的高
     */
    public VideoConcatLayer(LSOVideoAssetOld asset, LSOVideoOption2 option,
                            boolean reverse, int outWidth, int outHeight) {

        super(outWidth, outHeight, null, DrawPadUpdateMode.AUTO_FLUSH);

        this.videoAsset = asset;
        this.videoAsset.startDecoder();

        videoWidth = this.videoAsset.mediaInfo.getWidth();
        videoHeight = this.videoAsset.mediaInfo.getHeight();

        super.transform = new SpriteTransform(transform);

        this.option = option;

        // Length of the cut window, from EncodeUtil.subtractClamped over the asset duration and
        // cut bounds; the trim source then spans cutStartUS to cutStartUS plus that length.
        long cutDuration = EncodeUtil.subtractClamped(asset.getDurationUs(),
                option.cutStartUS, option.cutEndUS);
        if (reverse) {
            trimSource = new TrimVideoSource(
                    this.videoAsset, option.cutStartUS,
                    option.cutStartUS + cutDuration, outWidth, outHeight);
        }
    }

    /**
     * 判断当前时间是否在设置的区间范围;
     *
     * @return true表示在时间范围内.
     */
    private boolean isInTimeRange() {
        // Both bounds are inclusive. With the defaults of 0 and 0, only currentTimeUs == 0 is in range
        // until setTimeRange or resetEndTime is called.
        return currentTimeUs >= startTimeUs && currentTimeUs <= endTimeUs;
    }

    /**
     * 重置图层时, 同时重置视频源.
     */
    @Override
    protected final void onReset() {
        super.onReset();
        // Resets the concat source together with the base layer state; trimSource is not reset
        // here.
        if (videoSource != null) {
            videoSource.reset();
        }
        if (subLayerHost != null) {
            subLayerHost.updateLayers();
        }
    }

    protected final void resetEndTime() {
        // Long.MAX_VALUE leaves the range open at the end, so the layer keeps playing once
        // currentTimeUs passes startTimeUs.
        this.endTimeUs = Long.MAX_VALUE;
    }

    /**
     * 设置播放这个图层内容的时间范围.
     *
     * @param startTimeUs 开始时间, 单位us
     * @param endTimeUs   结束时间.
     */
    protected final void setTimeRange(long startTimeUs, long endTimeUs) {
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }

    /**
     * 为这个图层添加子图层,默认是没有滤镜的图层
     *
     * @return 返回子图层的句柄.
     */
    public SubLayer addSubLayer() {
        // Returns null until initEffect has created the sub-layer host, and again after release
        // clears it.
        if (subLayerHost != null) {
            return subLayerHost.createPlainLayer();
        }
        return null;
    }

    /**
     * 为这个图层添加子图层;
     * 是否使用这个图层的滤镜;
     *
     * @param useParentFilter true表示使用.
     * @return 返回子图层的句柄.
     */
    public SubLayer addSubLayerUseMainFilter(boolean useParentFilter) {
        if (subLayerHost != null) {
            return subLayerHost.createLayer(useParentFilter);
        }
        return null;
    }

    /**
     * 内部函数
     */
    @Override
    protected final int initEffect() {
        super.initEffect();

        int padWidth = this.padWidth;
        int padHeight = this.padHeight;

        // Default placement is unit scale, centred on the pad; it is replaced below when the
        // aspects differ.
        super.transform.setScale(1.0f, 1.0f);
        super.transform.setTranslation(this.padWidth / 2f, this.padHeight / 2f);

        // Orthographic projection in pad pixels with the origin at bottom-left, used by onDraw.
        Matrix.orthoM(projectionMatrix, 0, 0.0f, padWidth, 0.0f, padHeight,
                -1.0f, 1.0f);

        float videoSarAspect = (float) videoWidth / videoHeight;
        float padSarAspect = (float) this.padWidth / this.padHeight;

        float deltaSarAspect = videoSarAspect - padSarAspect;
        // Aspects within 0.02 of each other count as equal and the sprite fills the pad; a
        // 1280x720 video on a 1920x1080 pad (both 1.778) takes this path.
        if (EncodeUtil.absFloat(deltaSarAspect) < 0.02f) {
            super.setScaledToPadSize();
        } else {
            int gWidth = this.padWidth;
            int gHeight = this.padHeight;

            // A portrait video keeps the pad height and gets a scaled width, e.g. 720x1280 on a
            // 1080x1080 pad gives 720*1080/1280 = 607 wide by 1080 high.
            if (videoSarAspect < 1.0f) {
                gWidth = (int) ((float) (videoWidth * padHeight) / videoHeight);
            } else if (videoSarAspect == 1.0f) {

                // A square video uses the pad's shorter side for both dimensions.
                if (padWidth > padHeight) {
                    gWidth = padHeight;
                } else {
                    gWidth = padWidth;
                }
                gHeight = gWidth;
            } else {
                // A landscape video keeps the pad width and gets a scaled height, e.g. 1920x1080
                // on a 1080x1920 pad gives 1080 wide by 1080*1080/1920 = 607 high.
                gHeight = (int) ((float) (videoHeight * padWidth) / videoWidth);
            }

            super.canvasWidth = gWidth;
            super.canvasHeight = gHeight;

            super.transform.setScale(canvasWidth, canvasHeight);
        }

        mvpMatrix = new float[16];

        // The texture id is held in textureIds so that release can delete it.
        textureIds[0] = OesShaderDrawer.createOesTexture();

        offscreen = new OffscreenTarget(this.padWidth, this.padHeight);

        // Sub-layers can be created only from this point on; before it, addSubLayer returns null.
        subLayerHost = new LayerManager3(this.padWidth, this.padHeight, 1);
        subLayerHost.setViewSize(canvasWidth, canvasHeight);

        super.applyPendingState();
        // Wakes a thread waiting in onUpdate; setting frameReady under the lock means the signal
        // cannot slip between that thread's check and its wait.
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify();
        }
        return 0;
    }

    /**
     * 记录焦点状态; 获得焦点时重置视频源.
     */
    @Override
    protected final void setMirrored(boolean focus) {
        super.setMirrored(focus);
        // The flag is kept as reverse for later getTexture calls, and turning it on also resets
        // the concat source.
        this.reverse = focus;
        if (videoSource != null && focus) {
            videoSource.reset();
        }
    }

    /**
     * 取出当前时间的视频纹理, 并渲染子图层;
     */
    @Override
    protected final void drawFrame() {

        // 不在设置的区间范围内时, 重置视频源;
        if (!isInTimeRange()) {
            // Outside the window, the source is reset on every frame and nothing is drawn.
            if (videoSource != null) {
                videoSource.reset();
            }
            return;
        }

        // -1 means no texture. It stays -1 when both sources are null, and that case is logged as
        // an error.
        int inTextureId = -1;
        if (videoSource != null) {
            // Sources are addressed by time since startTimeUs. With startTimeUs 2,000,000 and
            // currentTimeUs 3,500,000, the source is asked for 1,500,000 us. videoSource is used when
            // both sources exist.
            inTextureId = videoSource.getTexture(reverse, currentTimeUs
                    - startTimeUs);
        } else if (trimSource != null) {
            inTextureId = trimSource.getTexture(currentTimeUs - startTimeUs);
        }
        if (inTextureId != -1) {
            // Effects run on the source texture first; sub-layers then draw from that input
            // texture into the effect output returned by getDrawValue.
            super.applyEffects(inTextureId);
            int outTextureId = getDrawValue();
            if (subLayerHost != null) {
                subLayerHost.drawLayers(inTextureId, outTextureId);
            }
            super.drawFrame();
            frameDrawn = true;
        } else {
            LSOLog.e(" getTextureFromBody ERROR....");
        }

    }

    /**
     * 绘制当前的内容;
     */
    @Override
    protected final void onDraw() {
        // Nothing is drawn outside the window or before the first successful drawFrame.
        if (!isInTimeRange() || !frameDrawn) {
            return;
        }

        // Draws the effect output with the pad projection and an identity model matrix; sub-layers
        // render on top afterwards.
        super.transform.drawSprite(effectRenderer, getDrawValue(), projectionMatrix,
                GlHelper.IDENTITY_MATRIX);

        if (subLayerHost != null) {
            subLayerHost.renderLayers();
        }

        frameDrawn = true;
    }

    /**
     * 释放所有默认的图层和滤镜,会继承
     */
    @Override
    protected final void release() {
        super.release();
        // Each resource is nulled or zeroed after it is freed, so a repeated call skips it.
        if (textureIds[0] > 0) {
            GlApi.deleteTextures(1, textureIds);
            textureIds[0] = 0;
        }

        if (offscreen != null) {
            offscreen.release();
            offscreen = null;
        }

        if (trimSource != null) {
            trimSource.release();
            trimSource = null;
        }
        if (videoSource != null) {
            videoSource.release();
            videoSource = null;
        }
        if (subLayerHost != null) {
            subLayerHost.recycleLayers();
            subLayerHost = null;
        }
    }

    @Override
    protected final boolean onUpdate() {
        // Blocks the caller until initEffect sets frameReady. Clearing the flag first makes each
        // call wait for a fresh signal, and interrupts are swallowed so only that signal ends the
        // wait.
        synchronized (frameLock) {
            frameReady = false;
            while (!frameReady) {
                try {
                    frameLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return frameReady;
    }

    @Override
    protected final void onStop() {
        // Only the concat source is told to complete; trimSource is kept until release.
        if (videoSource != null) {
            videoSource.complete();
        }
    }

    /**
     * 得到这个图层当前的子图层数量.
     *
     * @return 子图层数量
     */
    public int getSubLayerSize() {
        return subLayerHost != null ? subLayerHost.activeLayerCount() : 0;
    }

    @Override
    protected final void prepareTransform() {
        // Sub-layers are paused for the span of a transform, and finishTransform resumes them, so
        // the two calls go in pairs.
        if (super.transform != null) {
            super.transform.prepare();
        }
        if (subLayerHost != null) {
            subLayerHost.pauseLayers();
        }
    }

    @Override
    protected final void finishTransform() {
        if (super.transform != null) {
            super.transform.finish();
        }
        if (subLayerHost != null) {
            subLayerHost.resumeLayers();
        }
    }


    /**
     * 移除所有的子图层
     */
    public void removeAllSubLayer() {
        if (subLayerHost != null) {
            // Removal is requested by marking the host dirty; before initEffect or after release
            // the call does nothing.
            subLayerHost.markDirty();
        }
    }

    /**
     * 移除子图层
     *
     * @param subLayer 为需要移除的子图层的句柄
     */
    public void removeSubLayer(SubLayer subLayer) {
        if (subLayer != null && subLayerHost != null) {
            // The handle is queued on the host through addPendingLayer rather than removed here;
            // null handles are ignored.
            subLayerHost.addPendingLayer(subLayer);
        }
    }

    /**
     * 为这个图层设置一个TAG, 默认没有.
     *
     * @param nt 需要设置的TAG
     */
    @Override
    public void setTAG(String nt) {
        super.setTAG(nt);
        // The tag is also passed to the concat source; trimSource does not receive it.
        if (videoSource != null) {
            videoSource.setTag(nt);
        }
    }

    /**
     * 在图层帧动画结束时,切换到下一个帧动画.
     *
     * @param nextAnimation 继承自{@link LSOAnimation}的动画
     */
    public void switchAnimationAtEnd(LSOAnimation nextAnimation) {
        // Schedules the next animation 1,000,000 us before endTimeUs. With the default end of 0
        // that time is negative, and after resetEndTime it is Long.MAX_VALUE minus one second.
        super.addAnimationAtTimeUs(nextAnimation, endTimeUs - 1000000);
    }
}
