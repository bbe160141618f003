/*
 * Plays a video together with an overlay file. A frame reader fills an RGBA pixel buffer, and
 * decodeFrame copies each frame into a GL texture. drawFrame runs the layer effects on that
 * texture, and onDraw renders the result with a shape-mask drawer over a pixel-space projection.
 * onUpdate waits on a lock until initEffect marks the layer ready. Decoding progress is kept in
 * the end-of-stream flag and the last timestamp.
 */
package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.IntBuffer;

public class AEMVLayer extends Layer {

    private final Object lock = new Object();
    private final QuadVertices renderer = new QuadVertices(GlConstants.DEFAULT);

    private int textureId = -1;
    private float[] projectionMatrix = new float[16];
    private IntBuffer pixelBuffer = null;

    private volatile boolean frameReady = false;    // 帧锁
    private long currentPtsUs = -1;                // 当前播放时间戳
    private boolean decoderEof = false;
    private boolean finished = false;            // 已经播放完成

    private MediaFrameReader decoder = null;        // 解码器
    private ShapeMaskDrawer drawer;                // 绘制器

    private String videoPath;
    private String overlayPath;
    protected BoxMediaInfo mediaInfo;

    private long durationUs;

    public AEMVLayer(BoxMediaInfo info, BoxMediaInfo overlay) {
        videoPath = info.filePath;
        overlayPath = overlay.filePath;
        // renderer
        transform = new SpriteTransform(renderer);

        // video size
        layerWidth = info.vWidth;
        layerHeight = info.vHeight;
        mediaInfo = info;
        canvasWidth = layerWidth;
        canvasHeight = layerHeight;
        // Seconds to microseconds: a 3.5 s video gives 3500000.
        durationUs = (long) (info.vDuration * 1e6f);

        // The reader is created and prepared in the constructor, before any GL setup.
        decoder = new MediaFrameReader(videoPath, overlayPath);
        decoder.prepare();
        // The capacity is width*height shifted left by 2, i.e. times four: 1280x720 gives
        // 3,686,400 ints.
        pixelBuffer = IntBuffer.allocate(info.vWidth * info.vHeight << 2);
    }

    final protected float getFrameRate() {
        return mediaInfo.vFrameRate;
    }

    @Override
    protected final int initEffect() {
        super.initEffect();
        if (layerWidth > 0 && layerHeight > 0) {
            drawer = new ShapeMaskDrawer();
            // The projection covers the whole canvas, and the sprite is scaled to the full canvas
            // and centred, so the video fills the view.
            Matrix.orthoM(projectionMatrix, 0, 0.0f, canvasWidth, 0.0f, canvasHeight, -1.0f, 1.0f);
            transform.setScale(canvasWidth, canvasHeight);
            transform.setTranslation(canvasWidth / 2.0f, canvasHeight / 2.0f);
        }
        // refresh
        applyPendingState();
        // Wakes a thread waiting in onUpdate.
        synchronized (lock) {
            frameReady = true;
            lock.notify();
        }
        return 0;
    }

    @Override
    protected final void drawFrame() {
        super.drawFrame();
        // update texture id
        applyEffects(textureId);
    }

    @Override
    protected final void onDraw() {
        // -1 is treated as nothing to draw; the error log reports the raw decoded texture id.
        if (getDrawValue() != -1) {
            transform.drawWithMatrix(drawer, projectionMatrix, getDrawValue());
            return;
        }
        LSOLog.e("mvlayer  draw error. id:" + textureId);
    }

    @Override
    protected final void release() {
        super.release();
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected final boolean onUpdate() {
        // Waits only until initEffect has set frameReady and notified, at most 500 ms.
        synchronized (lock) {
            try {
                if (!frameReady) {
                    lock.wait(500);
                }
            } catch (Exception ex) {
                // The message appears only when the wait throws; a plain timeout returns false
                // without logging.
                LSOLog.e("mvlayer  init timeout...");
            }
        }
        return frameReady;
    }

    @Override
    protected final void onStop() {
    }

    @Override
    protected final boolean canUpdate() {
        return true;
    }

    @Override
    protected final void onReset() {
        super.onReset();
    }

    ///////////////////////////////////////////////////////////////////////////

    public int getHeight() {
        return layerHeight;
    }

    public int getWidth() {
        return layerWidth;
    }


    protected final long decodeFrame() {
        // Once the end flag is set, later calls return the last timestamp without reading.
        if (decoderEof) {
            return currentPtsUs;
        }
        if (decoder != null) {
            // The frame is read into pixelBuffer before the timestamp is taken. When the reader
            // reports isReady, the end flag is set, but this frame is still uploaded below.
            decoder.readFrame(pixelBuffer);
            currentPtsUs = decoder.getTimestamp();
            if(decoder.isReady()){
                decoderEof=true;
            }
        }
        textureId = pushToTexture(pixelBuffer, layerWidth, layerHeight, textureId);
        return currentPtsUs;
    }

    

    final protected long getDurationUs() {
        return durationUs;
    }

    final protected boolean isEndOfStream() {
        // Reads the reader state directly, not the decoderEof flag, and is false after release.
        return decoder != null && decoder.isReady();
    }

    @Override
    final protected void markFinished() {
        // Written under the object's monitor, while isFinished reads the field without it.
        synchronized (this) {
            finished = true;
        }
    }

    @Override
    protected final boolean isFinished() {
        return finished;
    }

    public int pushToTexture(IntBuffer dat, int w, int h, int texture_id) {
        int[] texture = new int[1];
        // The first call creates the texture with linear filtering and edge clamping and uploads
        // the full image. Later calls rebind the given id and replace its contents, so callers
        // must store the returned id and pass it back.
        if (texture_id == -1) {
            GlApi.genTextures(1, texture, 0);
            GlApi.bindTexture(GLES20.GL_TEXTURE_2D, texture[0]);

            GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GlApi.loadTexImage(GLES20.GL_RGBA, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, dat);
        } else {

            GlApi.bindTexture(GLES20.GL_TEXTURE_2D, texture_id);
            GlApi.loadTexSubImage(w, h, GLES20.GL_UNSIGNED_BYTE, dat);
            texture[0] = texture_id;
        }
        return texture[0];
    }
    
}
