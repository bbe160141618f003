/*
 * Shows frames pushed in as NV21 byte arrays, for sources that have no file to decode.
 * pushNV21DataToTexture hands each array to a RenderFramebuffer; drawFrame draws that buffer into
 * a texture and runs the layer's effects and sub-layers on it, and onDraw places the result on the
 * pad. The framebuffer and sub-layer host exist only after initEffect, which setFrameInfo also
 * calls after storing the flip and rotation, so pushes made before that are dropped. canUpdate and
 * canDraw both always return true.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * 用于一种特殊处理,类似直播等不能拿到视频文件的链接.则只能通过传输YUV数据的方式
 * <p>
 * 推送使用方式,见{@link #pushNV21DataToTexture(byte[], int, boolean, boolean)}
 */
public class VideoDataLayer extends Layer {
    private final QuadVertices transform = new QuadVertices(GlConstants.DEFAULT);
    private final Object frameLock = new Object();

    private LayerManager3 subLayerHost;
    private float[] projectionMatrix = new float[16];
    private volatile boolean frameReady = false;

    private RenderFramebuffer inputFrame = null;

    /**
     * rotation and flipped are set only through setFrameInfo; hasStarted records that setFrameInfo
     * has run and is passed to the framebuffer.
     */
    private int rotation;
    private boolean flipped;
    private boolean hasStarted = false;

    private int layerFrameWidth;
    private int layerFrameHeight;

    /**
     * 构造;
     * <p>
     * 此方法用来新建一个视频图层;
     *
     * @param frameWidth 输入宽
     * @param frameHeight 高
     * @param layerW      这个图层的显示宽
     * @param layerH      高
     */
    public VideoDataLayer(int frameWidth, int frameHeight, int layerW, int layerH, LanSongFilter filter,
                          DrawPadUpdateMode updateMode) {
        super(layerW, layerH, filter, updateMode);

        this.layerFrameWidth = frameWidth;
        this.layerFrameHeight = frameHeight;

        super.transform = new SpriteTransform(transform);

        // layerWidth and layerHeight take the incoming frame size, while the base class was given
        // the display size.
        layerWidth = frameWidth;
        layerHeight = frameHeight;
    }

    /**
     * 设置视频角度和方向
     *
     * @param flipped  是否按比例适配图层尺寸
     * @param rotation 角度
     */
    protected final void setFrameInfo(boolean flipped, int rotation) {
        // Each call runs initEffect again, building a new framebuffer and sub-layer host that use
        // the new rotation.
        this.hasStarted = true;

        this.flipped = flipped;
        this.rotation = rotation;
        initEffect();
    }

    /**
     * 添加一个子图层;默认是无滤镜的;
     *
     * @return 返回子图层的句柄;
     */
    public SubLayer addSubLayer() {
        if (subLayerHost != null) {
            return subLayerHost.createPlainLayer();
        }
        return null;
    }

    /**
     * 内部函数;用于创建FBO
     */
    @Override
    protected final int initEffect() {
        super.initEffect();

        //创建子图层管理器
        subLayerHost = new LayerManager3(padWidth, padHeight, 8);

        Matrix.orthoM(projectionMatrix, 0, 0.0f, padWidth, 0.0f, padHeight, -1.0f, 1.0f);

        super.transform.setTranslation(padWidth / 2f, padHeight / 2f);

        int gWidth = layerFrameWidth;
        int gHeight = layerFrameHeight;

        // At 90 or 270 degrees the frame's width and height swap, so a 640x480 frame is treated as
        // 480x640.
        if (rotation == 90 || rotation == 270) {
            gWidth = layerFrameHeight;
            gHeight = layerFrameWidth;
        }

        super.transform.setScale(padWidth, padHeight);
        // flipped selects an aspect fit to the pad; without it the canvas is simply the rotated
        // frame size.
        if (flipped) {
            int fitWidth = padWidth;
            int fitHeight = padHeight;

            float srcWidth = gWidth;
            float srcHeight = gHeight;
            float videoSar = srcWidth / srcHeight;
            // A portrait source keeps the pad height, e.g. 480x640 on a 720x1280 pad gives a width
            // of 480*1280/640 = 960 and a height of 1280.
            if (videoSar < 1.0f) {
                fitWidth = (int) (gWidth * padHeight / srcHeight);
            } else if (videoSar == 1.0f) {
                // A square source uses the pad's shorter side for both sides, e.g. a 720x1280 pad
                // gives 720x720.
                if (padWidth > padHeight) {
                    fitWidth = padHeight;
                } else {
                    fitHeight = padWidth;
                }
            } else {
                // A landscape source keeps the pad width, e.g. 640x480 on a 720x1280 pad gives 720
                // wide by 480*720/640 = 540 high.
                fitHeight = (int) (gHeight * padWidth / srcWidth);
            }
            // The fitted size passes through ScaledSize, and its pointX and pointY become the
            // canvas size.
            ScaledSize cs = new ScaledSize(fitWidth, fitHeight);
            canvasWidth = cs.pointX;
            canvasHeight = cs.pointY;

            // When EncodeUtil.isAspectClose reports the fitted size as close to the pad's aspect,
            // the canvas snaps to the full pad.
            if (EncodeUtil.isAspectClose(padWidth, padHeight, canvasWidth, canvasHeight)) {
                canvasWidth = padWidth;
                canvasHeight = padHeight;
            }
        } else {
            canvasWidth = gWidth;
            canvasHeight = gHeight;
        }
        super.transform.setScale(canvasWidth, canvasHeight);

        //创建自己的FBO
        inputFrame = new RenderFramebuffer(padWidth, padHeight,
                layerFrameWidth, layerFrameHeight, hasStarted);
        super.applyPendingState();

        // 旋转了90或270度时, 宽高互换
        int oWidth = layerFrameWidth;
        int oHeight = layerFrameHeight;
        if (rotation == 90 || rotation == 270) {
            oWidth = layerFrameHeight;
            oHeight = layerFrameWidth;
        }
        // The canvas size passed to the base class is the rotated frame size, not the fitted size
        // computed above.
        setCanvasSize(oWidth, oHeight);

        // Sub-layers are given the fitted canvas size.
        subLayerHost.setViewSize(canvasWidth, canvasHeight);
        return 0;
    }

    /**
     * 把推送过来的数据转换为纹理, 并渲染子图层.
     */
    @Override
    protected final void drawFrame() {
        // The most recently fed frame is drawn into the framebuffer's texture, which then feeds
        // both the effects and the sub-layers.
        inputFrame.draw();

        super.applyEffects(inputFrame.getTextureId());

        if (subLayerHost != null) {
            subLayerHost.drawLayers(inputFrame.getTextureId(), getDrawValue());
        }
        super.drawFrame();
    }

    /**
     * 绘制函数;只是把收到的数据流绘制上就可以;不需要做任何操作
     */
    @Override
    protected final void onDraw() {
        // The frame is drawn only when isVisibleAt allows it, but sub-layers render in either
        // case.
        if (isVisibleAt()) {
            super.transform.drawTexture(effectRenderer, projectionMatrix, getDrawValue());
        }
        if (subLayerHost != null) {
            subLayerHost.renderLayers();
        }
    }

    /**
     * 释放所有默认的图层和滤镜
     */
    @Override
    protected final void release() {
        super.release();

        if (inputFrame != null) {
            inputFrame.release();
            inputFrame = null;
        }
        if (subLayerHost != null) {
            subLayerHost.recycleLayers();
            subLayerHost = null;
        }
    }

    @Override
    protected final boolean onUpdate() {
        synchronized (frameLock) {
            // Clears frameReady, then waits on frameLock until the flag is set and a notify
            // arrives, swallowing interrupts.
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
    }

    /**
     * 得到这个图层当前的子图层数量.
     *
     * @return 子图层数量
     */
    public int getSubLayerSize() {
        if (subLayerHost != null) {
            return subLayerHost.activeLayerCount();
        } else {
            return 0;
        }
    }

    @Override
    protected final boolean canUpdate() {
        return true;
    }

    @Override
    protected final boolean canDraw() {
        return true;
    }

    @Override
    protected final void prepareTransform() {
        super.prepareTransform();
        if (subLayerHost != null) {
            subLayerHost.pauseLayers();
        }
    }

    @Override
    protected final void finishTransform() {
        super.finishTransform();
        if (subLayerHost != null) {
            subLayerHost.resumeLayers();
        }
    }

    @Override
    protected final void onReset() {
        super.onReset();
        if (subLayerHost != null) {
            subLayerHost.updateLayers();
        }
    }

    /**
     * 向图层中压入nv21格式的一帧数据;
     *
     * @param nv21Data     nv21格式的数据
     * @param rotation     角度, 当前未使用
     * @param isVideoDataFollowModel       是否视频数据是横屏数据
     * @param isTargetModel     最终输出视频是否是横屏
     */
    public void pushNV21DataToTexture(byte[] nv21Data, int rotation, boolean isVideoDataFollowModel,
                                      boolean isTargetModel) {
        if (inputFrame != null) {
            // Only the two orientation flags reach the framebuffer; the rotation argument is not
            // passed on.
            inputFrame.feedFrame(nv21Data, isVideoDataFollowModel, isTargetModel);
        }
    }

    /**
     * 移除所有的子图层
     */
    public void removeAllSubLayer() {
        if (subLayerHost != null) {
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
            subLayerHost.addPendingLayer(subLayer);
        }
    }

}
