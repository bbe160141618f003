/*
 * Decodes two videos at once into two external OES textures and shows the second blended over the
 * first through a screen-blend filter. initEffect creates the textures, decoders, per-video FBOs
 * and the blend pipeline, then signals the thread waiting in onUpdate. onFrameAvailable marks new
 * frames, which refreshFrames or onStop latch into the textures. Each drawFrame renders both
 * textures into their FBOs, applies the layer effects to the first and blends in the second, and
 * onDraw draws the blended texture with the layer's transform. Position, scale and rotation
 * setters only update the shared transform, and setDisplayTexture2 queues a texture switch that
 * the next drawFrame applies.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.view.Surface;

import com.lansosdk.LanSongFilter.LanSongScreenBlendFilter;
import com.lansosdk.LanSongFilter.LanSongTwoInputFilter;
import com.lansosdk.LanSongFilter.Rotation;

/**
 * 同时解码两个视频的图层, 第二个视频通过混合滤镜叠加到第一个视频上显示.
 */
public class TwoVideoLayer extends Layer implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Scale in pixels; updateTransform halves it before passing it to the transform.
     */
    private float scaleX, scaleY;
    /**
     * Position kept with y measured from the bottom; getPositionY converts it back.
     */
    private float positionX, positionY;
    private FilterRenderer blendPipeline;
    private SurfaceTexture videoTexture;
    private SurfaceTexture secondVideoTexture;
    /**
     * Guards frameReady, which initEffect sets and onUpdate waits for.
     */
    private Object frameLock = new Object();
    private float[] projectionMatrix;
    private final QuadVertices drawRect = new QuadVertices(GlConstants.DEFAULT_QUAD);
    private int[] secondTextureId;
    /**
     * Single-element arrays so the ids can be passed straight to the texture delete call in
     * release.
     */
    private int[] textureId;
    private float[] transformMatrix;
    private volatile boolean frameReady;
    private String firstVideoPath = null;
    private String secondVideoPath = null;
    private VideoDecoder2 firstDecoder = null;
    private VideoDecoder2 secondDecoder = null;
    private int canvasWidth, canvasHeight;
    /**
     * True until the first frame reaches either texture; drawFrame and onDraw do nothing
     * meanwhile.
     */
    private boolean paused = true;
    private int frameCount = 0;
    /**
     * Set when the first video's texture gets a frame and cleared in onStop; canUpdate reports it
     * outside AUTO_FLUSH mode.
     */
    private boolean frameUpdated;
    private OesShaderDrawer firstFbo = null;
    private OesShaderDrawer secondFbo = null;
    private LanSongScreenBlendFilter blendFilter;

    private float ratioX; // 图层尺寸与素材尺寸的比例
    private float ratioY;
    /**
     * Read only when initEffect creates the second decoder, so setEffectVideoLoop must be called
     * before that.
     */
    private boolean loopEffect = false;
    private final float centerFactor = 0.5f; // 缩放时使用的系数
    /**
     * Makes the canvas-based size and projection be computed once, even if initEffect runs again.
     */
    private boolean sizeInitialized = false;
    private Object displayLock = new Object();
    private int displayMode = 0; // 0表示: 不切换; 1表示: 显示第二个视频; 2表示: 显示第一个视频.
    private FrameListener listener = null;// 第一个视频有新帧时回调, 可为null.
    /**
     * Guards frameAvailable, which onFrameAvailable sets and notifies and refreshFrames clears.
     */
    private Object frameAvailableLock;
    private boolean frameAvailable;


    /**
     * Only stores paths, sizes and the listener; textures, decoders and FBOs are made later in
     * initEffect. width and height go to Layer as the layer size, while padWidth and padHeight
     * give the canvas aspect used to fit it.
     */
    public TwoVideoLayer(Context context,FrameListener listener,String firstVideoPath,String secondVideoPath, int padWidth, int padHeight, int width, int height,DrawPadUpdateMode updateMode) {
        super(width, height, null,updateMode);

        textureId = new int[1];
        secondTextureId= new int[1];

        this.firstVideoPath = null;
        this.secondVideoPath = null;

        firstDecoder = null;
        secondDecoder = null;

        paused = true;
        frameCount = 0;
        frameUpdated = false;

        blendFilter = new LanSongScreenBlendFilter();
        loopEffect = false;
        sizeInitialized = false;
        displayLock = new Object();
        displayMode = 0;
        this.frameAvailableLock = new Object();
        this.frameAvailable = false;

        this.listener = listener;
        this.frameReady = false;
        this.firstVideoPath = firstVideoPath;
        this.secondVideoPath = secondVideoPath;
        this.canvasWidth = padWidth;
        this.canvasHeight = padHeight;

        transform = new SpriteTransform(this.drawRect);
        projectionMatrix = new float[16];
    }

    private void updateTransform() { // 更新操作
        // Halves the pixel scale: with layerWidth 1080 and scale factor 1, the transform gets 540.
        transform.setScale(scaleX * centerFactor, scaleY * centerFactor);
        transform.setTranslation(positionX, positionY);
    }

    private boolean hasValidRatio() {
        // True only when both ratios lie in (0, 1] by absolute value; the rotate setters do
        // nothing otherwise.
        return Math.abs(ratioX) <= 1.0f && Math.abs(ratioX) > 0.0f && Math.abs(ratioY) <= 1.0f
                && Math.abs(ratioY) > 0.0f;
    }

    protected final boolean isVideoReady() {
        if (firstDecoder != null) {
            return firstDecoder.isReady();
        } else {
            return false;
        }
    }

    /*
     * 创建纹理和解码器, 并初始化图层尺寸和混合滤镜.
     */
    @Override
    protected final int initEffect() {
        super.initEffect();

        transformMatrix = new float[16];
        textureId[0] = OesShaderDrawer.createOesTexture();
        secondTextureId[0] = OesShaderDrawer.createOesTexture();

        videoTexture = new SurfaceTexture(textureId[0]);
        videoTexture.setOnFrameAvailableListener(this);

        secondVideoTexture = new SurfaceTexture(secondTextureId[0]);
        // The second texture gets this listener only when no frame listener was given; otherwise
        // only the first texture's frames wake the layer.
        if(listener == null){
            secondVideoTexture.setOnFrameAvailableListener(this);
        }



        // Both decoders are created only when both paths are set; a failed prepare is just logged
        // and leaves that decoder unstarted.
        if (null != this.firstVideoPath && this.secondVideoPath!=null) {
            firstDecoder = new VideoDecoder2(new Surface(videoTexture), this.firstVideoPath);
            if (firstDecoder.prepare()) {
                firstDecoder.start();
            } else { // 无法解码, 可能是系统不支持此格式
                LSOLog.e("Video AeLayer decode video failed .may be not support this format!");
            }

            // Releases any earlier second decoder before making a new one.
            if (null != secondDecoder) {
                secondDecoder.release();
                secondDecoder = null;
            }

            secondDecoder = new VideoDecoder2(new Surface(secondVideoTexture), secondVideoPath);
            // Looping is applied only here, so setEffectVideoLoop has no effect on a decoder that
            // already exists.
            secondDecoder.setLooping(this.loopEffect);
            if (secondDecoder.prepare()) {
                secondDecoder.start();
            } else { // 无法解码, 可能是系统不支持此格式
                LSOLog.e("Video AeLayer decode video failed .may be not support this format!");
            }

        }

        if (layerWidth > 0 && layerHeight > 0) {
            // 按画布比例计算图层的宽高
            if (!this.sizeInitialized) {
                this.sizeInitialized = true;

                // Fits the layer to the canvas aspect: a 720x1280 canvas (0.5625) with a 1080x1920
                // layer keeps the height and gets width 720*1920/1280 = 1080; a landscape canvas
                // keeps the width and derives the height the same way.
                float ratio = canvasWidth / (float) canvasHeight;
                // A square canvas with a wider layer takes the height branch, making the layer a
                // square with side layerHeight.
                if (ratio < 1.0f || (ratio == 1.0f && layerWidth > layerHeight)) {
                    this.layerHeight = layerHeight;
                    this.layerWidth = (int) (canvasWidth * layerHeight / (float) canvasHeight);
                } else {
                    this.layerWidth = layerWidth;
                    this.layerHeight = (int) (canvasHeight * layerWidth / (float) canvasWidth);
                }

                // Starts at full layer size, centred in the layer: a 1080x1920 layer gives
                // position 540, 960.
                scaleX = layerWidth;
                scaleY = layerHeight;
                positionX = layerWidth / 2.0f;
                positionY = layerHeight / 2.0f;
                updateTransform();

                // Each ratio divides a dimension by itself, so with a positive size it is 1.0.
                ratioX = layerWidth;
                ratioX = ratioX / (float) layerWidth;

                ratioY = layerHeight;
                ratioY = ratioY / (float) layerHeight;

                transform.setOffset(ratioX, ratioY);
                // The projection maps layer pixels with the origin at the bottom-left.
                Matrix.orthoM(projectionMatrix, 0, 0.0f, layerWidth, 0.0f, layerHeight, -1.0f, 1.0f);
            }

            // The FBOs and the blend pipeline are created only for a positive layer size;
            // drawFrame and onDraw use them without null checks once ready.
            firstFbo = new OesShaderDrawer(layerWidth, layerHeight);
            secondFbo = new OesShaderDrawer(layerWidth, layerHeight);

            blendPipeline = new FilterRenderer(layerWidth,layerHeight,layerWidth, layerHeight, (byte) 0);
            blendPipeline.initProgram(blendFilter);

            // The blend starts with the second video's FBO as its second input.
            blendFilter.setSecondTexture(secondFbo.getTexture());
        }

        sendAvailable();
        // Wakes the thread blocked in onUpdate.
        synchronized (this.frameLock) {
            this.frameReady = true; // ready!!!
            this.frameLock.notify();
        }
        return 0;
    }


    /*
     * 把两个视频的纹理分别绘制到fbo, 并通过混合滤镜合成. 还没有收到帧时直接返回.
     */
    @Override
    protected final void drawFrame() {
        if (this.paused) // 没有绘制过。 直接退出
            return;

        // 如果需要切换显示的视频，则切换.
        synchronized (this.displayLock) {
            // A pending switch is applied once and then reset to 0; mode 1 feeds the second FBO,
            // and any other positive mode passes -1.
            if (null != blendPipeline && this.displayMode > 0) {
                if (this.displayMode == 1) {
                    blendFilter.setSecondTexture(secondFbo.getTexture());
                } else {// 显示第一个视频, 使用-1,让片源使用默认的纹理.来显示.
                    blendFilter.setSecondTexture(-1);
                }
                this.displayMode = 0;
            }
        }

        if (ready) {
            // Order matters: the second FBO is filled before the blend pipeline reads it as its
            // second input.
            transform.drawToFrame(this.firstFbo, this.textureId[0]);
            applyEffects(this.firstFbo.getTexture()); //这里很关键, 必须把firstFbo传过去.

            transform.drawToFrame(this.secondFbo, this.secondTextureId[0]);
            blendPipeline.drawFrame(getDrawValue());
        }
        super.drawFrame();
    }

    /* 绘制混合后的纹理. */
    @Override
    protected final void onDraw() {
        if (this.paused)
            return;
        if (ready) {
            // Draws the blended result, not the raw video textures, using the layer projection and
            // the first video's texture matrix.
            transform.drawSpriteAlt(this.effectRenderer, blendPipeline.getTextureId(), this.projectionMatrix,
                    transformMatrix);
        }
    }
    @Override
    protected final void release() {
        super.release();
        if (firstDecoder != null) {
            firstDecoder.release();
            firstDecoder = null;
        }
        if (secondDecoder != null) {
            secondDecoder.release();
            secondDecoder = null;
        }

        // Ids are zeroed after deletion, so a second release skips them.
        if (textureId[0] > 0) {
            GlApi.deleteTextures(1, textureId);
            textureId[0] = 0;
        }
        if (secondTextureId[0] > 0) {
            GlApi.deleteTextures(1, secondTextureId);
            secondTextureId[0] = 0;
        }
        if (null != this.firstFbo) {
            this.firstFbo.release();
            this.firstFbo = null;
        }
        if (null != this.secondFbo) {
            this.secondFbo.release();
            this.secondFbo = null;
        }
    }


    /** 等待初始化完成. */
    @Override
    protected final boolean onUpdate() {
        // Clears the flag before waiting, so only a signal sent after this call began lets it
        // return; interrupts are ignored and the result is always true.
        boolean ret = false;
        synchronized (this.frameLock) {
            this.frameReady = false;
            while (!this.frameReady) {
                try {
                    this.frameLock.wait();
                } catch (InterruptedException e) {
                }
            }
            ret = this.frameReady;
        }
        return ret;
    }

    /**
     * 更新两个纹理的图像
     */
    @Override
    protected final void onStop() {
        // Latches the newest frame of both videos; only the first video's transform matrix is
        // kept.
        videoTexture.updateTexImage();
        secondVideoTexture.updateTexImage();
        videoTexture.getTransformMatrix(transformMatrix);
        this.frameUpdated = false;
    }

    @Override
    public float getPositionX() {
        float tmpX = positionX;
        if (this.layerWidth < this.layerHeight) {
            float factor = (float) layerWidth / (float) this.layerWidth; // 放大倍数.
            tmpX = positionX * factor;
        }
        return tmpX;
    }


    @Override
    public float getPositionY() {
        // Converts the stored bottom-based y back to top-based: layerHeight 1920 and a stored 1720
        // give 200.
        float tmpY = layerHeight - positionY;
        if (this.layerWidth > this.layerHeight) {
            //本影片为横屏视频：
            float factor = (float) layerHeight/ layerHeight; // 放大倍数.
            tmpY = tmpY * factor;
        }
        return tmpY;
    }
    @Override
    public float getScaleX() {
        return this.scaleX;
    }

    @Override
    public float getScaleY() {
        return this.scaleY;
    }

    /** 获取第一个视频的SurfaceTexture */
    public SurfaceTexture getVideoTexture() {
        return videoTexture;
    }
    /** 获取第二个视频的SurfaceTexture */
    public SurfaceTexture getVideoTexture2() {
        return secondVideoTexture;
    }

    /** 是否有新的帧需要读取，如果没有开始播放，则认为是有新的纹理需要读取的. */
    @Override
    protected final boolean canUpdate() {
        // Before the layer is ready, and in AUTO_FLUSH mode, updating is always allowed; otherwise
        // only after the first video delivered a frame since the last onStop.
        if (!ready)
            return true;
        if (updateMode==DrawPadUpdateMode.AUTO_FLUSH) {
            return true;
        } else {
            synchronized (this) {
                return this.frameUpdated;
            }
        }
    }

    /** 等待新的纹理帧, 超时则返回false */
    @Override
    protected final boolean waitFrameAvailable() {
        // Returns true at once when not ready, when a frame is pending, or when the first decoder
        // reports ready; only otherwise does it wait.
        if (!ready)
            return true;

        if (this.frameAvailable) {
            return true;
        }

        if (firstDecoder != null && firstDecoder.isReady()) {
            return true;
        }

        synchronized (frameAvailableLock) {
            while (!this.frameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.  Use a timeout to avoid stalling if it doesn't arrive.
                    frameAvailableLock.wait(20);
                    if (!this.frameAvailable) {
                        LSOLog.w(tag + "[TwoVideoLayer]frame wait time out,return false ");
                        return false;
                    }
                } catch (InterruptedException ie) {
                    LSOLog.w(tag + " awaitFrameAvailable: InterruptedException,return false ");
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected final void onReset() {
        super.onReset();
    }
    protected final boolean hasNewFrames() {
        // Both decodeFrame calls run every time, so each decoder advances even when the first one
        // already produced a frame.
        if ((firstDecoder != null) && (secondDecoder != null)) {
            boolean first = firstDecoder.decodeFrame();
            boolean second = secondDecoder.decodeFrame();
            return first || second;
        } else {
            return false;
        }
    }

    // 返回第一个视频的解码位置, 两个解码器都不存在时返回-1.
    protected final long getDecoderPosition() {
        // Stays -1 whenever either decoder is missing; otherwise it takes the first video's frame
        // time, and the second decoder's time is read and discarded.
        long current = -1;
        if ((firstDecoder != null) && (secondDecoder != null)) {
            current = firstDecoder.getFrameTimeUs();
            secondDecoder.getFrameTimeUs();
        }
        return current;
    }

    /** 图片更新的监听器 */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Locking on this matches canUpdate and canDraw, so frameUpdated is read and written under
        // the same lock.
        synchronized (this) {
            if (surfaceTexture == videoTexture) {
                long timestamp=surfaceTexture.getTimestamp();
                this.paused = false;
                this.frameUpdated = true;
                // The frame listener fires only for the first video and only in ALL_VIDEO_READY
                // mode, with that frame's timestamp.
                if(this.listener!=null &&
                        updateMode==DrawPadUpdateMode.ALL_VIDEO_READY){
                    listener.onFrame(this,timestamp);
                }
            }
        }
        // 通知纹理已经更新
        this.paused = false;
        // notifyAll wakes any thread waiting in waitFrameAvailable.
        synchronized (frameAvailableLock) {
            frameAvailable = true;
            frameAvailableLock.notifyAll();
        }
    }

    // 是否可见
    @Override
    protected final boolean canDraw() {
        synchronized (this) {
            return isVisibleAt();
        }
    }

    // 有新帧时更新两个纹理，并获取变换矩阵
    protected final void refreshFrames() {
        // The flag is cleared before the update, so a frame arriving during the update sets it
        // again for the next call.
        if (frameAvailable) {
            synchronized (frameAvailableLock) {
                frameAvailable = false;
            }
            videoTexture.updateTexImage();
            secondVideoTexture.updateTexImage();
            videoTexture.getTransformMatrix(transformMatrix);
        }
    }
    public void setBitmap(final Bitmap bitmap) {
        if (this.blendFilter != null) {
            // A null bitmap is ignored and the filter keeps its current one.
            if (bitmap != null) {
                this.blendFilter.setBitmap(bitmap);
            }
        }
    }
    /**
     * 接口说明: 是否用第二张图作为显示帧. 对同步视频特效默认显示第一张图.
     *
     * @param showSecond  true 选择第二张图. false选择第一张图.
     **/
    public void setDisplayTexture2(boolean showSecond) {
        // Only records the request under the lock; drawFrame applies it on its next pass.
        synchronized (this.displayLock) {
            if (showSecond) {
                this.displayMode = 1; // 显示第二幅
            } else {
                this.displayMode = 2; // 显示第一幅
            }
        }
    }

    /**
     * 接口说明: 是否循环播放特效视频.
     *
     * @param loop  true :循环播放; false: 播放完成后不再播放.
     **/
    public void setEffectVideoLoop(boolean loop) {
        this.loopEffect = loop;
    }

    @Override
    public void setPosition(float x, float y) {
        // The factor is a dimension divided by itself, so for positive sizes x and y pass through
        // unchanged; y is then flipped to bottom-based, so layerHeight 1920 and y 200 store 1720.
        if (layerWidth > layerHeight) {
            float factor = (float) layerHeight / (float) layerHeight;
            this.positionX = x;
            y = y / factor; // 换算到图层的高度
        } else {
            float factor = (float) layerWidth / (float) layerWidth;
            x = x / factor; // 换算到图层的宽度
            this.positionX = x;
        }
        this.positionY = y;
        this.positionY = (layerHeight - this.positionY);
        transform.setTranslation(positionX, positionY);
    }

    public void setRotate0() {// 旋转0度是指相对于旋转前的角度，而不是当前角度。
        if (this.hasValidRatio()) {
            transform.setRotation(0.0f);
            transform.setOffset(ratioX, ratioY);
        }
    }

    public void setRotate90() {
        if (this.hasValidRatio()) {
            // Quarter turns swap the x and y ratios because the width and height trade places.
            transform.setRotation(90.0f);
            transform.setOffset(-ratioY, -ratioX);
        }
    }

    public void setRotate180() {
        if (this.hasValidRatio()) {
            transform.setRotation(0.0f);
            transform.setOffset(-ratioX, -ratioY);
        }
    }

    public void setRotate270() {
        if (this.hasValidRatio()) {
            transform.setRotation(270.0f);
            transform.setOffset(-ratioY, -ratioX);
        }
    }

    @Override
    public void setScale(float scaleXY) {
        // Scale is relative to the layer size: 0.5 on a 1080-wide layer gives 540, which
        // updateTransform halves again.
        this.scaleX = this.layerWidth * scaleXY;
        this.scaleY = this.layerHeight * scaleXY;

        updateTransform();
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = this.layerWidth * scaleX;
        this.scaleY = this.layerHeight * scaleY;

        updateTransform();
    }

    @Override
    public void setScaledValue(float scaledWidth, float scaledHeight) {
        // Takes absolute pixel sizes, not factors.
        this.scaleX = scaledWidth;
        this.scaleY = scaledHeight;

        updateTransform();
    }
    public void setZoom(int zoom) {

    }

    /**
     * 设置两个fbo合并的时候, 第二个fbo的镜像变换
     * */
    public void setSecondVideoMirror(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // The rotation and flips apply to the second input of the blend filter.
        LanSongTwoInputFilter filter = blendFilter;
        if ((filter != null)) {
            filter.setRotation(rotation, flipHorizontal, flipVertical);
        }
    }

    /**
     * 设置两个fbo合并的时候, 第二个fbo的镜像变换
     * */
    public void setSecondVideoMirror(boolean horizontal, boolean vertical) {
        LanSongTwoInputFilter filter = blendFilter;
        if ((filter != null)) {
            // This overload always uses ROTATION_180 together with the given flips.
            filter.setRotation(Rotation.ROTATION_180, horizontal, vertical);
        }
    }
}
