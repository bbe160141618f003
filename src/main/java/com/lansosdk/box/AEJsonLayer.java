/*
 * Turns an animation source into a drawable layer. Each draw pass renders one frame of the source
 * onto a reusable ARGB bitmap, uploads that bitmap to a GL texture and runs the layer effects on
 * it. onDraw then places the result through the sprite transform. onUpdate blocks on frameLock
 * until initEffect has built the projection and set frameReady. A play range, an optional start
 * offset and a hold-on-last-frame flag are all tested against currentTimeUs and gate both drawing
 * steps.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.Matrix;

import com.lansosdk.LanSongAe.AeAnimationSource;

public class AEJsonLayer extends Layer {

    private final QuadVertices renderer = new QuadVertices(GlConstants.DEFAULT);

    private final Object frameLock = new Object();                // 帧锁

    private AeAnimationSource drawable;
    private float[] projectionMatrix = new float[16];

    private int textureId = -1;
    private volatile boolean frameReady = false;

    private long offsetTimeUs = -1;                // 初始时间(负数则从头播放)
    private boolean onLastFrame = true;            // 播放完成后停留在最后一帧

    private long rangeStartUs = 0;                // 播放范围(开始)
    private long rangeEndUs = Long.MAX_VALUE;    // 播放范围(结束)

    private Bitmap frameBitmap = null;            // 动画帧
    private int frameIndex = 0;
    private long frameDurationUs;
    private boolean finished = false;            // 已是动画最后一帧

    protected int canvasWidth;
    protected int canvasHeight;

    public AEJsonLayer(AeAnimationSource shape, int width, int height) {
        super(width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
        this.transform = new SpriteTransform(renderer);

        this.drawable = shape;
        this.frameIndex = drawable.getStartFrame();
        // Microseconds per frame: at 25 fps this is 1000000 / 25 = 40000.
        this.frameDurationUs = (long) (1000000.0F / drawable.getFrameRate());

        // The source's own canvas size is used to size the frame bitmap and is the starting point
        // for the fit in initEffect.
        this.canvasWidth = drawable.getWidth();
        this.canvasHeight = drawable.getHeight();
    }

    /**
     * 是否处于播放范围
     */
    private boolean isInRange() {
        // Inclusive at both ends; the default range 0..Long.MAX_VALUE admits any non-negative
        // time.
        return (currentTimeUs >= rangeStartUs && currentTimeUs <= rangeEndUs);
    }

    // 设置播放范围(微秒)
    protected final void setPlayRange(long startUs, long endUs) {
        this.rangeStartUs = startUs;
        this.rangeEndUs = endUs;
    }

    protected final boolean isAnimationFinished() {
        return finished;
    }

    @Override
    protected final boolean onUpdate() {
        synchronized (frameLock) {
            try {
                if (!frameReady) {
                    // The wait is bounded, so if initEffect has not signalled within 500 ms this
                    // returns false instead of hanging; an interruption is swallowed.
                    frameLock.wait(500);
                }
            } catch (Exception ex) {
            }
        }
        return frameReady;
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
    protected final int initEffect() {
        super.initEffect();
        if (canvasWidth > 0 && canvasHeight > 0 && padWidth > 0 && padHeight > 0) {
            // Pixel-space projection with the origin at bottom-left; the translation centres the
            // sprite in the pad.
            Matrix.orthoM(projectionMatrix, 0, 0.0f, padWidth, 0.0f, padHeight, -1.0f, 1.0f);
            transform.setTranslation(padWidth / 2.0f, padHeight / 2.0f);
            
            float canvasW = canvasWidth, canvasH = canvasHeight;
            int viewW = padWidth, viewH = padHeight;
            // Shrinks only when the canvas area exceeds the pad area, pinning the longer canvas
            // side to the pad's matching side: a 1920x1080 canvas on a 1280x720 pad becomes 1280
            // by 1080*1280/1920 = 720.
            if (canvasWidth * canvasHeight > viewW * viewH) {
                if (canvasWidth > canvasHeight) {
                    canvasH = canvasH * viewW / canvasW;
                    canvasW = viewW;
                } else {
                    canvasW = canvasW * viewH / canvasH;
                    canvasH = viewH;
                }
            }
            if (transform != null)
                transform.setScale(canvasW, canvasH);
            
            // The fitted float size is truncated to int for the layer size.
            layerWidth = (int) canvasW;
            layerHeight = (int) canvasH;
            applyPendingState();
        }
        applyPendingState();
        // Wakes a thread waiting in onUpdate.
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify();
        }
        return 0;
    }

    @Override
    protected final void prepareTransform() {
        super.prepareTransform();
    }

    @Override
    protected final void finishTransform() {
        super.finishTransform();
    }

    @Override
    protected final void onReset() {
        super.onReset();
    }

    @Override
    protected final void drawFrame() {
        // Outside the range no frame is advanced or uploaded, so the animation resumes where it
        // stopped.
        if (!isInRange()) {
            return;
        }

        super.drawFrame();

        // offsetTimeUs & finished
        if (offsetTimeUs >= 0 && currentTimeUs < offsetTimeUs) {
            return;
        }
        // After the end, the bitmap and texture are left as they were, so onDraw can keep showing
        // the final frame.
        if (finished) {
            return;
        }

        // 更新帧数据
        if (!finished) {
            // prepare frameBitmap
            if (frameBitmap == null || frameBitmap.isRecycled()) {
                // Allocated at the source canvas size, not the fitted size, and reused for later
                // frames until it is recycled.
                frameBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            }

            // draw frameBitmap
            drawable.setFrame(frameIndex);
            // The index advances after setFrame. When the source reports its end, the index is
            // stepped back so that it stays on the last drawn frame.
            frameIndex++;
            // finished ?
            if (drawable.isEnded()) {
                finished = true;
                frameIndex--;
            }
            // draw frame
            Canvas canvas = new Canvas(frameBitmap);
            drawable.draw(canvas);
        }
        // upload
        textureId = GlHelper.loadBitmapTexture(frameBitmap, textureId, true);
        applyEffects(textureId);
    }

    @Override
    protected final void onDraw() {
        // range & offsetTimeUs & textureId & finished
        if (!isInRange()) {
            return;
        }
        if (offsetTimeUs >= 0 && currentTimeUs < offsetTimeUs) {
            return;
        }
        // With onLastFrame false the layer stops drawing once the animation has finished.
        if (!onLastFrame && finished) {
            return;
        }
        if (textureId == -1) {
            return;
        }
        // draw texture
        transform.drawTexture(effectRenderer, projectionMatrix, getDrawValue());
    }

    @Override
    protected final void onStop() {
    }

    @Override
    protected final void release() {
        super.release();
        if (drawable != null) {
            drawable.release();
            drawable = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // getter & setter
    public long getCurrentFrameTimePtsUs() {
        // Counts from frame 0 regardless of the start frame: frame 50 at 40000 us per frame gives
        // 2000000 us.
        return frameIndex * frameDurationUs;
    }

    public AeAnimationSource getDrawable() {
        return drawable;
    }
    
    public void setOffsetTimeUs(long offsetTimeUs) {
        // Negative values are ignored, so once an offset is set it cannot be reset to -1 through
        // this setter.
        if (offsetTimeUs >= 0) {
            this.offsetTimeUs = offsetTimeUs;
        }
    }

    public void setOnLastFrame(boolean onLastFrame) {
        this.onLastFrame = onLastFrame;
    }
}
