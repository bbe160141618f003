/*
 * Decodes a video through a FrameDecoder into NV21 frames, uploads each one to a RenderFramebuffer
 * texture and draws it with effects and sub-layers, pacing reads to the layer clock. applyOption
 * builds the decoder and must run before drawFrame, which creates the framebuffer and frame array
 * from the decoder size on its first call. Listeners may inspect, replace or blend each frame
 * before effects run. onDraw chooses whether to show the output from visibility, pause and
 * keep-frame state, and the decoder is released while the layer is hidden and rebuilt when it
 * shows again.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.EGLContext;
import android.opengl.Matrix;

import com.lansosdk.LanSongAe.decoder.FrameDecoder;
import com.lansosdk.LanSongAe.util.YuvUtil;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongMaskBlendFilter;

import java.nio.ByteBuffer;

/**
 * 视频帧图层, 从解码器取出NV21帧, 转换为纹理后绘制.
 */
public class VideoFrameLayer extends Layer {
    private final QuadVertices transform = new QuadVertices(GlConstants.DEFAULT);
    private final Object frameLock = new Object();
    public EGLContext mEGLContext;
    private FrameDecoder frameDecoder;
    private LSOVideoOption videoOption;
    private LayerManager3 subLayerHost;
    private float[] projectionMatrix = new float[16];
    private volatile boolean frameReady = false;

    private RenderFramebuffer frameBuffer = null;
    /**
     * Microseconds per frame, taken from the media frame rate (30 fps gives 33,333); drawFrame
     * uses it to pace reads.
     */
    private long frameDurationUs = 0;
    /**
     * startTimeUs is the decoder's start offset and the origin for frame timestamps, and drawFrame
     * stops decoding once currentTimeUs passes endTimeUs; both default to 0.
     */
    protected long startTimeUs = 0;
    protected long endTimeUs = 0;

    private OnCustomFrameOutListener customFrameOutListener;
    private OnTextureOutListener textureOutListener;
    /**
     * Created together the first time a texture-out or custom-frame-out listener is used, and
     * reused after that.
     */
    private FramebufferHolder blendSupport = null;
    private LanSongMaskBlendFilter maskBlendFilter = null;
    /**
     * Both buffers are allocated once at 4 bytes per pixel of the decoder size. yuvBuffer receives
     * the RGBA conversion of the frame, and rgbaBuffer is handed to the custom listener and read
     * back from it.
     */
    private ByteBuffer yuvBuffer = null;
    private ByteBuffer rgbaBuffer = null;
    /**
     * Texture reused across frames for listener RGBA when the custom listener returns 102; -1
     * until the first upload.
     */
    private int textureId = -1;
    private boolean paused = false;
    private boolean keepFrame = false;

    /**
     * frameActive records that the first frame has been read; hasFrame means frameData holds a
     * frame not yet drawn, and frameTimeUs and rotation belong to that frame.
     */
    private boolean frameActive = false;
    private byte[] frameData = null;
    private boolean hasFrame = false;
    private long frameTimeUs;
    private int rotation = 0;

    private boolean frameUploaded = false;

    /**
     * Scratch arrays for rotateNv21, each allocated at width*height*3/2 bytes on the first
     * rotation.
     */
    private byte[] rotatedY = null;
    private byte[] rotatedUv = null;

    /**
     * Set once frames have been read while visible, so that the hidden branch releases the decoder
     * only once per visible spell.
     */
    private boolean ended = false;
    private OnLanSongSDKFrameOutListener frameOutListener;


    /**
     * 构造;
     * <p>
     * 此方法用来新建一个视频图层;
     *
     * @param videoWidth  视频提供的宽
     * @param videoHeight 高
     * @param ae_width    AE文件提供的宽
     * @param ae_height   高
     */
    public VideoFrameLayer(Context ctx, int videoWidth, int videoHeight, int ae_width, int ae_height,
                           LanSongFilter filter, DrawPadUpdateMode updateMode) {
        // The base layer gets the AE size, while the canvas and layer size start at the video
        // size; applyOption may later replace the canvas size.
        super(ae_width, ae_height, filter, updateMode);
        this.canvasWidth = videoWidth;
        this.canvasHeight = videoHeight;

        super.transform = new SpriteTransform(transform);

        layerWidth = videoWidth;
        layerHeight = videoHeight;
    }

    /**
     * 应用播放选项
     *
     * @param option 视频选项
     */
    protected final void applyOption(LSOVideoOption option) {
        if (option != null) {
            videoOption = option;

            // Each call makes a new decoder; drawFrame calls this again to rebuild a decoder that
            // was released while the layer was hidden.
            frameDecoder = new FrameDecoder(option.mediaInfo);

            frameDecoder.setDecodeMode(option.decodeMode);
            frameDurationUs = (long) (1000000f / option.mediaInfo.vFrameRate); //帧时长;

            // startTimeUs is read here, so it must be set before applyOption runs.
            frameDecoder.startOffsetUs = this.startTimeUs;

            if (option.rotateAngle != 0) {
                frameDecoder.setRotateAngle(option.rotateAngle);
            }
            if (option.hasCutTime) {
                frameDecoder.setCutTime(option.cutStartTimeUs, option.cutEndTimeUs);
            }

            // The crop size becomes the canvas size, and a positive scale size overrides it; crop
            // 640x360 with scale 1280x720 gives a 1280x720 canvas.
            if (option.hasCrop) {
                frameDecoder.setCropRect(option.cropX, option.cropY, option.cropWidth, option.cropHeight);

                this.canvasWidth = option.cropWidth;
                this.canvasHeight = option.cropHeight;
            }
            if (option.scaleWidth > 0 && option.scaleHeight > 0) {
                this.canvasWidth = option.scaleWidth;
                this.canvasHeight = option.scaleHeight;
            }
            frameOutListener = option.frameOutListener;
            customFrameOutListener = option.customFrameOutListener;

            if (option.hasCutTime) {
                frameDecoder.setCutTime(option.cutStartTimeUs, option.cutEndTimeUs);
            }
            // A paused layer starts decoding right away so that drawFrame can show its first
            // frame; otherwise drawFrame starts the decoder once the layer is visible.
            if (paused) {
                frameDecoder.start();
            }
        }
    }

    /**
     * Polls for one frame, sleeping 2 ms after each empty poll, until it gets a frame, the decoder
     * ends, or 11 polls come back empty. A frame is copied only when its length matches frameData;
     * the slot is released either way, and hasFrame, frameTimeUs and rotation change only when a
     * copy is made.
     */
    private void readFrame() {
        int retryMax = 10;
        int retryNum = 0;
        while (retryNum <= retryMax && !frameDecoder.isEnd()) {
            FrameSlot slot = frameDecoder.pollFrame();
            if (slot == null) {
                EncodeUtil.sleepMillis(2);
                retryNum++;
            } else {
                if (slot.data != null && frameData != null && frameData.length == slot.data.length) {
                    EncodeUtil.safeArrayCopy(slot.data, 0, frameData, 0, frameData.length);
                    hasFrame = true;
                    frameTimeUs = slot.timestamp;
                    rotation = slot.extraFlag;
                }
                frameDecoder.releaseFrame();
                break;
            }
        }

        if (retryNum > retryMax) {
            LSOLog.e("video cannot get one frame maybe finish. check time: ".concat(String.valueOf(retryNum)));
        }
    }

    /**
     * 对NV21数据进行旋转操作
     *
     * @param src    输入的数据;最后输出的也是这个数据
     * @param degree 角度
     */
    private void rotateNv21(byte[] src, int degree, int frameWidth, int frameHeight) {
        // Only 90, 180 and 270 are handled, and any other angle leaves src untouched. The frame
        // goes NV21 to I420 in rotatedY, is rotated into rotatedUv, then is written back to src as
        // NV21 using the rotated width, so 1280x720 at 90 degrees comes back as 720 wide by 1280
        // high.
        if (degree == 90 || degree == 180 || degree == 270) {
            if (rotatedY == null) {
                rotatedY = EncodeUtil.allocByteArray(frameWidth * frameHeight * 3 / 2);
                rotatedUv = EncodeUtil.allocByteArray(frameWidth * frameHeight * 3 / 2);
            }

            YuvUtil.nv21ToI420(src, frameWidth, rotatedY, frameWidth, frameWidth, frameHeight);

            int widthAfterRotation = frameWidth;
            int heightAfterRotation = frameHeight;
            switch (degree) {
                case 90:
                    YuvUtil.rotate90(rotatedY, rotatedUv, frameWidth, frameHeight);
                    widthAfterRotation = frameHeight;
                    heightAfterRotation = frameWidth;
                    break;
                case 270:
                    YuvUtil.rotate270(rotatedY, rotatedUv, frameWidth, frameHeight);
                    widthAfterRotation = frameHeight;
                    heightAfterRotation = frameWidth;
                    break;
                case 180:
                    YuvUtil.rotate180(rotatedY, rotatedUv, frameWidth, frameHeight);
                    break;
                default:
                    break;
            }

            YuvUtil.i420ToNv21(rotatedUv, widthAfterRotation, src, widthAfterRotation, widthAfterRotation, heightAfterRotation);
        }
    }

    /**
     * 是否暂停,如果为true,表示从第一帧开始,显示这帧
     *
     * @param paused true表示暂停.
     */
    protected final void setPaused(boolean paused) {
        // applyOption reads this flag to start the decoder at once, so the flag counts there only
        // if it is set first; onDraw clears it once the layer is visible.
        this.paused = paused;
    }

    /**
     * 为这个图层添加子图层,默认是没有滤镜的图层
     *
     * @return 返回子图层的句柄.
     */
    public SubLayer addSubLayer() {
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

        // Projection and placement are set only when the pad has a size; the sprite is scaled to
        // the canvas size chosen in the constructor or in applyOption.
        if (padWidth > 0 && padHeight > 0) {
            Matrix.orthoM(projectionMatrix, 0, 0.0f, padWidth, 0.0f, padHeight, -1.0f, 1.0f);
            super.transform.setTranslation(this.padWidth / 2f, this.padHeight / 2f);
            super.transform.setScale(canvasWidth, canvasHeight);
        }

        subLayerHost = new LayerManager3(padWidth, padHeight, 1);
        subLayerHost.setViewSize(canvasWidth, canvasHeight);

        super.applyPendingState();
        setCanvasSize(canvasWidth, canvasHeight);
        // Releases a thread blocked in onUpdate now that setup has finished.
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify();
        }
        return 0;
    }

    /**
     * 读取当前时间对应的视频帧, 转换为纹理并渲染子图层.
     */
    @Override
    protected final void drawFrame() {
        // The framebuffer and an NV21-sized frame array are made on the first call from the
        // decoder size (1280x720 gives 1,382,400 bytes), so applyOption must already have run.
        if (frameBuffer == null) {
            frameBuffer = new RenderFramebuffer(padWidth, padHeight,
                    frameDecoder.getWidth(), frameDecoder.getHeight(), true);
            frameData = EncodeUtil.allocByteArray(frameDecoder.getWidth()
                    * frameDecoder.getHeight() * 3 / 2);
        }

        // After endTimeUs nothing is decoded or drawn; onDraw decides whether the last output
        // stays on screen.
        if (currentTimeUs > endTimeUs) {
            return;
        }

        boolean frameToDraw = false;
        // While paused, one frame is read once and kept, and its rotation comes from the decoder
        // rather than from the slot.
        if (paused && !frameActive) {
            readFrame();
            frameActive = true;
            frameToDraw = true;
            rotation = frameDecoder.rotation;
        } else {

            if (isVisibleAt()) {
                // A decoder released when the layer was disabled is made again from the option.
                if (frameDecoder == null) {
                    applyOption(videoOption);
                }
                if (frameDecoder != null && !frameDecoder.started) {
                    frameDecoder.start();
                }
                // On the first visible frame two reads are made, so the frame read second is the
                // one drawn.
                if (!frameActive) {
                    readFrame();
                    readFrame();
                    frameActive = true;
                    frameToDraw = true;
                    ended = true;
                } else if (!hasFrame) {
                    readFrame();
                    ended = true;
                }
            } else {
                // Once disabled after playing, the decoder is released and set to null until the
                // layer is enabled again.
                if (ended) {
                    ended = false;
                    if (frameDecoder != null) {
                        frameDecoder.release();
                        frameDecoder = null;
                    }
                }
            }
        }

        // A pending frame is drawn once the elapsed time exceeds its timestamp minus a third of a
        // frame; if the elapsed time is more than a frame past the timestamp, up to three more
        // reads catch up. At 40,000 us per frame, a frame stamped 1,000,000 shows after 986,667
        // us, and at 1,100,000 us reads continue until a frame within 40,000 us is reached or
        // three reads are spent.
        if (hasFrame && !frameToDraw) {
            long timeNow = currentTimeUs - startTimeUs;
            if (timeNow > (frameTimeUs - frameDurationUs / 3)) {
                if (timeNow > (frameTimeUs + frameDurationUs)) {
                    readFrame();
                    if (timeNow > (frameTimeUs + frameDurationUs)) {
                        readFrame();
                    }

                    if (timeNow > (frameTimeUs + frameDurationUs)) {
                        readFrame();
                    }
                }
                frameToDraw = true;
            }
        }

        if (frameToDraw) {

            if (frameBuffer != null) {
                byte[] frameNow = frameData;

                // The frame-out listener may return replacement NV21 data. null falls back to
                // frameData, and a returned array of the wrong length is logged but still fed.
                if (frameOutListener != null) {
                    int frameW = frameDecoder.getWidth();
                    int frameH = frameDecoder.getHeight();

                    frameNow = frameOutListener.onVideoFrameOut(frameData, frameW, frameH, rotation);
                    if (frameNow == null) {
                        frameNow = frameData;
                        LSOLog.e(" OnLanSongSDKFrameOutListener return null. use original data.");
                    } else if (frameNow.length != (frameW * frameH) * 3 / 2) {
                        LSOLog.e(" OnLanSongSDKFrameOutListener return error. length is not equal.");
                    }
                }
                frameBuffer.feedFrame(frameNow, false, true);
            }

            frameBuffer.draw();
            int textId = frameBuffer.getTextureId();

            // The texture-out path rotates frameData in place, converts it to RGBA in yuvBuffer
            // with a row stride of width*4, and passes it to the listener with mEGLContext. A
            // positive returned texture id becomes the mask for maskBlendFilter, and a positive
            // blended result replaces the frame texture.
            if (textureOutListener != null) {
                if (blendSupport == null) {
                    blendSupport = new FramebufferHolder(canvasWidth, canvasHeight);
                    maskBlendFilter = new LanSongMaskBlendFilter();
                    setExtraFilter(maskBlendFilter);// 把这个滤镜添加到集合中
                }

                int frameW = frameDecoder.getWidth();
                int frameH = frameDecoder.getHeight();

                if (yuvBuffer == null) {
                    yuvBuffer = ByteBuffer.allocate((frameW * frameH) << 2);
                }
                if (rgbaBuffer == null) {
                    rgbaBuffer = ByteBuffer.allocate((frameW * frameH) << 2);
                }

                // Width and height swap after a 90 or 270 rotation, so 1280x720 becomes 720x1280.
                if (rotation == 90 || rotation == 270) {
                    rotateNv21(frameData, rotation, frameW, frameH);
                    int temp = frameW;
                    frameW = frameH;
                    frameH = temp;
                } else if (rotation == 180) {
                    rotateNv21(frameData, rotation, frameW, frameH);
                }

                //转换出供回调使用的数据;
                YuvUtil.nv21ToRgba(frameData, frameW, yuvBuffer.array(), frameW << 2, frameW, frameH);

                int rgbaID = textureOutListener.onTextureOut(mEGLContext, yuvBuffer, frameW, frameH);
                if (rgbaID > 0) {
                    maskBlendFilter.setMaskTexture(rgbaID);
                    int blendedTexId = applyExtraRender(textId);
                    if (blendedTexId > 0) {
                        textId = blendedTexId;
                    }
                } else {
                    LSOLog.e("onTextureOutListener.onTextureOut <=0 . value is :".concat(String.valueOf(rgbaID)));
                }
            }

            if (customFrameOutListener != null) {
                if (blendSupport == null) {
                    blendSupport = new FramebufferHolder(canvasWidth, canvasHeight);
                    maskBlendFilter = new LanSongMaskBlendFilter();
                    setExtraFilter(maskBlendFilter);// 把这个滤镜添加到集合中
                }

                int frameW = frameDecoder.getWidth();
                int frameH = frameDecoder.getHeight();

                if (yuvBuffer == null) {
                    yuvBuffer = ByteBuffer.allocate((frameW * frameH) << 2);
                }
                if (rgbaBuffer == null) {
                    rgbaBuffer = ByteBuffer.allocate((frameW * frameH) << 2);
                }

                // frameData is already rotated when the texture-out callback ran above.
                if (rotation == 90 || rotation == 270) {
                    if (textureOutListener == null) {
                        rotateNv21(frameData, rotation, frameW, frameH);
                    }
                    int temp = frameW;
                    frameW = frameH;
                    frameH = temp;
                } else if (rotation == 180 && textureOutListener == null) {
                    rotateNv21(frameData, rotation, frameW, frameH);
                }

                //转换出供回调使用的数据;
                YuvUtil.nv21ToRgba(frameData, frameW, yuvBuffer.array(), frameW << 2, frameW, frameH);

                int returnValue = customFrameOutListener.onCustomFrameOut(yuvBuffer, rgbaBuffer, frameW, frameH);
                // Return 101 blends rgbaBuffer as a mask over the frame texture, and 102 uploads
                // rgbaBuffer as the new frame texture, reusing textureId. Any other value leaves
                // the texture unchanged.
                if (returnValue == 101) {
                    maskBlendFilter.setMaskBuffer(rgbaBuffer, frameW, frameH);
                    textId = applyExtraRender(textId);
                } else if (returnValue == 102) {
                    textureId = GlHelper.loadBufferTexture(rgbaBuffer, frameW, frameH, textureId);
                    if (textureId != -1) {
                        textId = textureId;
                    }
                }
            }

            // Effects and sub-layers run on whichever texture remains after the listener steps;
            // hasFrame is then cleared so that the next call reads a new frame.
            super.applyEffects(textId);

            int tid = getDrawValue();
            if (subLayerHost != null) {
                subLayerHost.drawLayers(textId, tid);
            }
            super.drawFrame();

            hasFrame = false;
        }
    }

    /**
     * 当播放完成时,是否保持最后一帧;
     * <p>
     * 默认false.
     *
     * @param keep true表示保持.
     */
    protected final void setKeepFrame(boolean keep) {
        this.keepFrame = keep;
    }

    /**
     * 创建无滤镜的子图层;
     * 参考 {@link #createSubLayerUseMainFilter(boolean)}
     *
     * @return 返回子图层的句柄
     */
    public SubLayer createSubLayer() {
        if (subLayerHost != null) {
            return subLayerHost.createPlainLayer();
        }
        return null;
    }

    /**
     * 创建子图层,是否用AE图层滤镜
     *
     * @param useParentFilter true表示使用AE主空间的滤镜
     * @return 返回子图层的句柄
     */
    public SubLayer createSubLayerUseMainFilter(boolean useParentFilter) {
        if (subLayerHost != null) {
            return subLayerHost.createLayer(useParentFilter);
        }
        return null;
    }

    @Override
    protected final void onDraw() {
        // Past endTimeUs, drawing stops and sub-layers are stopped unless keepFrame is set. When
        // the layer is not visible, the last output is still drawn if it is paused or keepFrame is
        // set; otherwise sub-layers stop.
        if (currentTimeUs > endTimeUs && !keepFrame) {
            pauseSubLayers();
            return;
        }

        if (isVisibleAt()) {
            paused = false;
            super.transform.drawTexture(effectRenderer, projectionMatrix, getDrawValue());
        } else {
            if (paused) {
                super.transform.drawTexture(effectRenderer, projectionMatrix, getDrawValue());
            } else if (keepFrame) {
                super.transform.drawTexture(effectRenderer, projectionMatrix, getDrawValue());
            } else {
                pauseSubLayers();
                return;
            }
        }

        resumeSubLayers();
    }

    /**
     * 释放所有默认的图层和滤镜,会继承
     */
    @Override
    protected final void release() {
        super.release();

        if (frameBuffer != null) {
            frameBuffer.release();
        }
        if (frameDecoder != null) {
            frameDecoder.release();
        }
        if (subLayerHost != null) {
            subLayerHost.recycleLayers();
            subLayerHost = null;
        }
    }

    @Override
    protected final boolean onUpdate() {
        synchronized (frameLock) {
            frameReady = false;
            // Clears frameReady and waits on frameLock until initEffect sets it and notifies;
            // interrupts do not end the wait.
            while (true) {
                if (frameReady) {
                    break;
                }
                try {
                    frameLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return frameReady;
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

    /**
     * 判断视频是否播放完成
     *
     * @return 返回是否结束, true为结束
     */
    public boolean isFrameEnd() {
        // Reports false whenever no decoder exists, including while the layer is hidden and its
        // decoder has been released.
        if (frameDecoder != null) {
            return frameDecoder.isEnd();
        } else {
            return false;
        }
    }

    @Override
    protected final void prepareTransform() {
        super.prepareTransform();
        if (subLayerHost != null) {
            subLayerHost.pauseLayers();
        }
    }

    /**
     * Stops the host's layers, whereas prepareTransform only pauses them; resumeSubLayers renders
     * them again from onDraw.
     */
    private void pauseSubLayers() {
        if (subLayerHost != null) {
            subLayerHost.stopLayers();
        }
    }

    @Override
    protected final void finishTransform() {
        super.finishTransform();
        if (subLayerHost != null) {
            subLayerHost.resumeLayers();
        }
    }

    private void resumeSubLayers() {
        if (subLayerHost != null) {
            subLayerHost.renderLayers();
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

    @Override
    public void setDisplayTimeRange(long startTimeUs, long endTimeUs) {
        // The range cannot be changed through this call: it only logs, and startTimeUs and
        // endTimeUs keep their values.
        LSOLog.e("setDisplayTimeRange ERROR.  use addVideoLayer to set time range.");
    }

    /**
     * 设置纹理输出回调
     *
     * @param mListener 纹理输出回调
     */
    public void setOnTextureOutListener(OnTextureOutListener mListener) {
        // Takes effect on the next drawn frame, which creates the blend framebuffer and mask
        // filter if they do not exist yet.
        this.textureOutListener = mListener;
    }
}
