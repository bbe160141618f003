/*
 * Layer whose picture comes from a Surface that a view draws into. initEffect creates an external
 * OES texture, wraps it in a pad-sized SurfaceTexture and Surface, sets a pixel orthographic
 * projection and centres the layer. ViewLayerRelativeLayout draws through lockViewCanvas() and
 * unlockViewCanvas(). updateTexture() or waitFrameAvailable() latch the newest image and its
 * transform, drawFrame() renders it into an offscreen OES drawer and the effect chain, and
 * onDraw() draws the result as a sprite. onUpdate() blocks until initEffect has run.
 */
package com.lansosdk.box;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * 一个绑定{@link ViewLayerRelativeLayout}的图层.
 */
public class ViewLayer extends Layer implements SurfaceTexture.OnFrameAvailableListener {
    private Canvas viewCanvas;
    private final QuadVertices layerState = new QuadVertices(GlConstants.NORMAL);

    /**
     * Guards frameAvailable, which initEffect sets and onUpdate waits for.
     */
    private final Object frameLock = new Object();
    private float positionX;
    private float positionY;
    private float scale = 1f;
    private float[] texMatrix;

    private Surface surface;
    private SurfaceTexture surfaceTexture;

    /**
     * OES texture name; 0 before init and after release.
     */
    private int[] textureId = new int[1];

    /**
     * Origin at the bottom-left, which is why setPosition flips Y.
     */
    private float[] projectionMatrix = new float[16];

    private volatile boolean frameAvailable = false;

    private OesShaderDrawer frameBuffer = null;

    private float scaleX = 1f;
    private float scaleY = 1f;
    /**
     * Projection and centring happen only on the first init, so a later init keeps the position
     * the caller set.
     */
    private boolean matrixReady = false;

    public ViewLayer(int width, int height, LanSongFilter filter, DrawPadUpdateMode mode) {
        super(width, height, filter,   mode);

        transform = new SpriteTransform(layerState);

    }

    /**
     * 根据缩放比例计算图层的显示尺寸.
     */
    private void updateViewport() {
        int viewWidth = padWidth;
        int viewHeight = padHeight;
        float min = Math.min(viewWidth, viewHeight);
        float videoR;
        int v_width, v_height;
        videoR = 1.0f * viewWidth / viewHeight;

        float sc = scale * min * 0.5f;
        if (videoR < 1.0f) {  //小屏幕一侧铺满的方式.
            v_height = Math.round(sc / videoR);
            v_width = Math.round(sc);
        } else {
            v_width = Math.round(sc * videoR);
            v_height = Math.round(sc);
        }
        transform.setScale(v_width, v_height);

        transform.setTranslation(positionX, positionY);
    }

    /**
     * Both magnitudes must lie in (0, 1]; otherwise the fixed-angle rotate methods do nothing.
     */
    private boolean isScaleValid() {
        return (Math.abs(scaleX) <= 1 && Math.abs(scaleX) > 0) && (Math.abs(scaleY) <= 1 && Math.abs(scaleY) > 0);
    }

    /**
     * Locks the whole Surface and clears it with a CLEAR xfermode, so the new view image is drawn
     * onto transparent pixels. Returns null before initEffect created the Surface or when locking
     * fails. A successful lock must be paired with unlockViewCanvas().
     */
    protected final Canvas lockViewCanvas() {
        viewCanvas = null;
        if (null != surface) {
            try {
                viewCanvas = surface.lockCanvas(null);
                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                viewCanvas.drawPaint(paint);
            } catch (Exception e) {
                LSOLog.e("error while rendering view to gl: ", e);
            }
        }
        return viewCanvas;
    }

    @Override
    protected final int initEffect() {
        super.initEffect();

        texMatrix = new float[16];

        int[] texArray = textureId;
        int[] _textureId = new int[1];
        GlApi.activateTextureUnit(GLES20.GL_TEXTURE0);
        GlApi.genTextures(1, _textureId, 0);
        GlApi.bindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _textureId[0]);
        GlApi.setTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GlApi.setTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GlApi.setTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GlApi.setTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // texArray aliases textureId, so this stores the new name in the field.
        texArray[0] = _textureId[0];

        // The Surface is created only when a nonzero texture name came back; its buffer is
        // pad-sized, so the view is drawn at pad resolution.
        if (textureId[0] > 0) {
            surfaceTexture = new SurfaceTexture(textureId[0]);
            surfaceTexture.setDefaultBufferSize(padWidth, padHeight);
            surface = new Surface(surfaceTexture);
        }

        // 设置正交投影
        if (padWidth > 0 && padHeight > 0) {
            if (!matrixReady) {
                matrixReady = true;
                Matrix.orthoM(projectionMatrix, 0, 0, padWidth, 0, padHeight, -1, 1);

                positionX = padWidth / 2f;
                positionY = padHeight / 2f;

                updateViewport();
            }

            // The layer size follows the pad.
            frameBuffer = new OesShaderDrawer(padWidth, padHeight);

            layerWidth = padWidth;
            layerHeight = padHeight;

        }

        applyPendingState();
        effectRenderer.setInputSize(layerWidth, layerHeight);

        // Releases any onUpdate() blocked before init finished.
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notify();
        }

        return 0;
    }

    @Override
    protected final void drawFrame() {
        // Draws only when the layer is visible at the current time.
        if (isVisibleAt()) {
            transform.drawToFrame(frameBuffer, textureId[0]);
            applyEffects(frameBuffer.getTexture());
        }
        super.drawFrame();
    }

    @Override
    protected final void onDraw() {
        if (isVisibleAt()) {
            transform.drawSpriteAlt(effectRenderer, getDrawValue(), projectionMatrix, texMatrix);
        }
    }

    /**
     * The texture name is zeroed after deletion so a second release skips it.
     */
    @Override
    protected final void release() {
        super.release();

        if (null != surface) {
            surface.release();
        }
        if (null != surfaceTexture) {
            surfaceTexture.release();
        }
        surface = null;
        surfaceTexture = null;

        if (textureId[0] > 0) {
            GlApi.deleteTextures(1, textureId);
            textureId[0] = 0;
        }

        if (null != frameBuffer) {
            frameBuffer.release();
            frameBuffer = null;
        }
    }

    @Override
    protected final boolean onUpdate() {
        synchronized (frameLock) {
            // Waits for onGlInit unless it has already signalled. Interrupts are swallowed, so
            // this blocks until GL init signals.
            while (!frameAvailable) {
                try {
                    frameLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }

        // Always true once the loop exits.
        return frameAvailable;
    }

    @Override
    protected final void updateTexture() {
        // Latches the latest image the view posted and stores its texture transform in texMatrix
        // for onDraw().
        synchronized (surfaceTexture) {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
        }
    }

    @Override
    protected final boolean canUpdate() {
        return true;
    }

    /**
     * Latches a new image only while visible, and returns true in both cases without waiting.
     */
    @Override
    protected final boolean waitFrameAvailable() {
        if (!isVisibleAt()) {
            return true;
        } else {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
            return true;
        }
    }

    @Override
    protected final void onReset() {
        super.onReset();
    }

    protected final void unlockViewCanvas() {
        if (viewCanvas != null && surface != null) {
            surface.unlockCanvasAndPost(viewCanvas);
        }
        viewCanvas = null;
    }

    /**
     * Nothing is done here; frames are latched by updateTexture() and waitFrameAvailable()
     * instead.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
    }

    @Override
    public void setPosition(float offsetX, float offsetY) {
        this.positionX = offsetX;
        // Flips Y to the bottom-left origin; e.g. offsetY 100 on a 1280 pad gives 1180.
        this.positionY = padHeight - offsetY;
        transform.setTranslation(this.positionX, this.positionY);
    }

    @Override
    public void setRotate(float degree) {
        transform.setRotation(degree);
    }

    /**
     * 0 and 180 both use rotation 0, and 180 negates both offsets; 90 and 270 swap the two offsets
     * and negate them.
     */
    public void setRotate0() {
        if (isScaleValid()) {
            transform.setRotation(0);
            transform.setOffset(scaleX, scaleY);
        }
    }

    public void setRotate180() {
        if (isScaleValid()) {
            transform.setRotation(0);
            transform.setOffset(-scaleX, -scaleY);
        }
    }

    public void setRotate270() {
        if (isScaleValid()) {
            transform.setRotation(270);
            transform.setOffset(-scaleY, -scaleX);
        }
    }

    public void setRotate90() {
        if (isScaleValid()) {
            transform.setRotation(90);
            transform.setOffset(-scaleY, -scaleX);
        }
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
        updateViewport();
    }

}
