/*
 * Feeds externally produced frames into the layer pipeline as a texture. Producer threads hand
 * over a Bitmap or an RGBA IntBuffer through the push methods, which store it under bitmapLock. On
 * the GL side, drawFrame uploads the latest pending frame, runs the layer's effects and passes the
 * texture to the sub-layer manager. onDraw then draws the texture through the sprite transform
 * with an orthographic projection over the pad. initEffect must run first: it creates the
 * sub-layer manager that drawFrame and onDraw use, and it wakes any thread blocked in onUpdate.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.nio.IntBuffer;

/**
 * Layer 集合中的一员,用于数据的输入, 参考Layer
 */
public class DataLayer extends Layer {

    private final Object frameLock = new Object();
    /**
     * Guarded by bitmapLock and holds only the newest frame; a push before the next drawFrame
     * replaces the older one.
     */
    private IntBuffer pendingPixels;
    private final QuadVertices vertices = new QuadVertices(GlConstants.DEFAULT);
    /**
     * 正交投影矩阵, 把0,0到画面宽高的矩形转换到 -1,-1 1,1 的GL坐标.
     */
    private float[] projection = new float[16];
    /**
     * 这里面包含着可以叠加的所有子图层数据.
     */
    private LayerManager3 subLayers;
    /**
     * A value of -1 means nothing has been uploaded yet, so onDraw skips the main quad and the
     * first pixel upload allocates a new texture.
     */
    private int textureId = -1;

    /**
     * 是否准备好数据
     */
    private volatile boolean frameReady = false;
    /**
     * 是否已设置过投影、位置和缩放.
     */
    private boolean scaleApplied = false;

    private Object bitmapLock = new Object();
    private Bitmap pendingBitmap = null;

    /**
     * Passed as the third argument to loadBitmapTexture for the next pending Bitmap.
     */
    private boolean pendingCycle = false;


    public DataLayer(int viewWidth, int viewHeight, int drawWidth, int drawHeight, LanSongFilter filter, DrawPadUpdateMode mode) {
        super(drawWidth, drawHeight, filter, mode);

        // The base class receives the draw size, while the layer size is set to the view size;
        // that view size is the pixel size expected for IntBuffer frames and the base for
        // setScale.
        layerWidth = viewWidth;
        layerHeight = viewHeight;

        transform = new SpriteTransform(this.vertices);
    }

    @Override
    protected final int initEffect() {
        super.initEffect();
        // The scaleApplied guard keeps a later initEffect from overwriting a scale or position set
        // by the caller.
        if (scaleApplied == false && padWidth > 0 && padHeight > 0) {
            Matrix.orthoM(projection, 0, 0, padWidth, 0, padHeight, -1, +1);
            transform.setTranslation(padWidth / 2.0f, padHeight / 2);
            transform.setScale(layerWidth, layerHeight);

            // Offsets follow the aspect ratio; for example, a 1280x720 layer gives (1, 720/1280*2
            // = 1.125), and a 720x1280 layer gives (1.125, 1).
            if (layerWidth > layerHeight) {
                transform.setOffset(1f, (layerHeight / (float) layerWidth) * 2f);
            } else {
                transform.setOffset((layerWidth / (float) (layerHeight)) * 2f, 1f);
            }
            scaleApplied = true;
        }

        // addSubLayer and the removal methods do nothing useful until this runs, because subLayers
        // is null before it.
        subLayers = new LayerManager3(padWidth, padHeight, 0x7);
        applyPendingState();
        subLayers.setViewSize(layerWidth, layerHeight);

        // Setting frameReady and notifying under frameLock releases a thread waiting in onUpdate.
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify();
        }
        return 0;
    }

    /**
     * 添加一个SubLayer
     *
     * @return 返回SubLayer
     */
    public SubLayer addSubLayer() {
        if (subLayers != null) {
            return subLayers.createPlainLayer();
        } else {
            return null;
        }
    }

    public SubLayer addSubLayerUseMainFilter(boolean useMainFilter) {
        if (subLayers != null) {
            return subLayers.createLayer(useMainFilter);
        } else {
            return null;
        }
    }

    @Override
    protected final void drawFrame() {
        super.drawFrame();

        // The Bitmap is handled before the pixels; if both are pending, the pixels are then
        // written into the texture the Bitmap just produced.
        synchronized (bitmapLock) {
            if (pendingBitmap != null) {
                textureId = GlHelper.loadBitmapTexture(pendingBitmap, textureId, pendingCycle);
                pendingBitmap = null;
            }
            if (pendingPixels != null) {
                IntBuffer pixels = pendingPixels;
                int w = layerWidth;
                int h = layerHeight;
                int oldId = this.textureId;

                int[] textures = new int[1];
                int newId;

                // 第一次创建纹理, 之后只更新纹理内容
                if (oldId == -1) {
                    GlApi.genTextures(1, textures, 0);
                    newId = textures[0];
                    GlApi.bindTexture(GLES20.GL_TEXTURE_2D, newId);
                    GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    GlApi.loadTexImage(GLES20.GL_RGBA, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                } else {
                    newId = oldId;
                    GlApi.bindTexture(GLES20.GL_TEXTURE_2D, newId);
                    GlApi.loadTexSubImage(w, h, GLES20.GL_UNSIGNED_BYTE, pixels);
                }
                this.textureId = newId;
                pendingPixels = null;
            }
        }
        applyEffects(textureId);
        // Sub-layers receive the texture even while textureId is still -1.
        subLayers.drawLayers(textureId, getDrawValue());
    }

    @Override
    protected final void onDraw() {
        // The main quad is drawn only when the layer is visible and a texture exists, but
        // sub-layers are rendered either way.
        if (isVisibleAt() && (this.textureId != -1)) {
            transform.drawTexture(effectRenderer, projection, getDrawValue());
        }
        subLayers.renderLayers();
    }

    @Override
    protected final void release() {
        super.release();
        if (subLayers != null) {
            // Nulling subLayers turns the add and remove methods into no-ops after release.
            subLayers.recycleLayers();
            subLayers = null;
        }
    }

    /**
     * 阻塞直到onSetup把frameReady置为true.
     */
    @Override
    protected final boolean onUpdate() {
        synchronized (frameLock) {
            // Clearing the flag first makes this wait for the next initEffect signal. An interrupt
            // does not end the wait, because the loop keeps checking the flag.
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
    protected final void onReset() {

    }

    @Override
    protected final boolean canDraw() {
        return true;
    }

    @Override
    protected final boolean canUpdate() {
        return true;
    }

    @Override
    protected final void prepareTransform() {
        super.prepareTransform();
        // Sub-layers are paused for the duration of the transform and resumed in finishTransform.
        if (subLayers != null) {
            subLayers.pauseLayers();
        }
    }

    @Override
    protected final void finishTransform() {
        super.finishTransform();
        if (subLayers != null) {
            subLayers.resumeLayers();
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        if (subLayers != null) {
            subLayers.updateLayers();
        }
    }

    /**
     * 直接从Bitmap上送到纹理上.
     */
    public void pushFrameToTexture(Bitmap bitmap) {
        synchronized (bitmapLock) {
            // Only one Bitmap is held; a second push before drawFrame drops the first.
            pendingBitmap = bitmap;
            pendingCycle = true;
        }
    }

    /**
     * 把Bitmap送到纹理上, flag会传给纹理加载.
     */
    public void pushBitmapWithCycle(Bitmap bitmap, boolean flag) {
        synchronized (bitmapLock) {
            pendingBitmap = bitmap;
            pendingCycle = flag;
        }
    }

    /***
     * 从IntBuffer输入一帧RGBA像素数据.
     */
    public void pushFrameToTexture(IntBuffer pixels) {
        synchronized (bitmapLock) {
            pendingPixels = pixels;
            pendingCycle = true;
        }
    }

    /**
     * 删除所有的SubLayer
     */
    public void removeAllSubLayer() {
        if (subLayers != null) {
            subLayers.markDirty();
        }
    }

    /**
     * 删除一个指定的SubLayer
     *
     * @param subLayer 要删除的子图层对象
     */
    public void removeSubLayer(SubLayer subLayer) {
        if (subLayer != null && subLayers != null) {
            subLayers.addPendingLayer(subLayer);
        }
    }

    @Override
    public void setScale(float sc) {
        // The factor multiplies the layer size, because the transform scale is in pad pixels. For
        // example, a 1280x720 layer with sc 0.5 becomes 640x360.
        float scaleW = layerWidth * sc;
        float scaleH = layerHeight * sc;
        transform.setScale(scaleW, scaleH);
    }

    @Override
    public void setScale(float scaleW, float scaleH) {
        float dataWidth = layerWidth * scaleW;
        float dataHeight = layerHeight * scaleH;
        transform.setScale(dataWidth, dataHeight);
    }
}
