package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.Matrix;

import com.lansosdk.LanSongAe.LSOAeDrawable;
import com.lansosdk.LanSongAe.AeAnimationSource;

import java.util.List;

/**
 * Layer that plays a list of {@link LSOAeDrawable} animations one after another,
 * drawing each frame into a bitmap texture.
 */
public class AESegmentLayer extends Layer {
    private final QuadVertices textureDrawer = new QuadVertices(GlConstants.NORMAL);
    private final Object frameLock = new Object();
    private List drawables;
    private float[] projectionMatrix = new float[16];
    private int textureId = -1;
    private boolean ready = false;
    private boolean visible = true;
    private Object signalLock = new Object();
    private int counter = 0;
    /** Nothing is drawn before this time; negative means no offset. */
    private long offsetTimeUs = -1;
    private boolean holdLastFrame = true;
    private boolean started = false;
    /** Whether all drawables have been played. */
    private boolean finished = false;

    /** The drawable being rendered; changes when the current one ends. */
    private AeAnimationSource currentDrawable;
    private int drawableIndex = 0;
    private int frameIndex = 0;
    private int drawableWidth, drawableHeight;
    private int textureWidth;
    private int textureHeight;
    private int canvasWidth;
    private int canvasHeight;

    /**
     * @param drawables   list of {@link LSOAeDrawable} to play in sequence
     * @param padWidth    canvas width in pixels
     * @param padHeight   canvas height in pixels
     */
    public AESegmentLayer(List drawables, int padWidth, int padHeight) {
        // drawables must not be empty, and element 0 must be an LSOAeDrawable. The texture and
        // canvas sizes start from its composition.
        super(padWidth, padHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
        this.drawables = drawables;
        transform = new SpriteTransform(textureDrawer);
        this.currentDrawable=((LSOAeDrawable)drawables.get(drawableIndex)).getComposition();
        frameIndex = currentDrawable.getStartFrame();
        drawableWidth = this.currentDrawable.getWidth();
        drawableHeight = this.currentDrawable.getHeight();
        textureWidth = canvasWidth = drawableWidth;
        textureHeight = canvasHeight = drawableHeight;
    }
    /**
     * Content larger in area than the layer is scaled to fit while keeping its aspect ratio;
     * smaller content keeps its native size. For example, 1920x1080 in a 1280x720 layer gives
     * scaleY = 1080*1280/1920 = 720 and scaleX = 1280.
     */
    private void fitViewport() {
        int canvasW = canvasWidth;
        int canvasH = canvasHeight;
        int viewportW = layerWidth;
        int viewportH = layerHeight;
        float scaleX = canvasW;
        float scaleY = canvasH;
        // shrink the content if it has more pixels than the layer
        if (canvasW * canvasH > viewportW * viewportH) {
            if (canvasW > canvasH) {
                // if width > height, make width equal to viewport 's width.
                scaleY = scaleY * viewportW / scaleX;
                scaleX = viewportW;
            } else {
                // otherwise make height equal to viewport's height.
                scaleX = scaleX * viewportH / scaleY;
                scaleY = viewportH;
            }
        }
        // scale the target
        SpriteTransform sprite = transform;
        if (sprite != null) {
            sprite.setScale(scaleX, scaleY);
        }
        scaledWidth = (int) scaleX;
        scaledHeight = (int) scaleY;
        applyPendingState();
    }
    protected final boolean isFinished() {
        return finished;
    }
    @Override
    protected final int initEffect() {
        super.initEffect();
        // The projection is built only once, and only after the layer has a non-zero size.
        if (layerWidth > 0 && layerHeight > 0 && !projectionReady) {
            Matrix.orthoM(projectionMatrix, 0, 0, layerWidth, 0, layerHeight, -1, 1);
            // center the quad in the layer
            transform.setTranslation(layerWidth / 2f, layerHeight / 2f);
            fitViewport();
            projectionReady = true;
        }
        applyPendingState();
        setCanvasSize(canvasWidth, canvasHeight);
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify();
        }
        return 0;
    }
    /**
     * Draws the next frame of the current drawable into the texture,
     * moving on to the next drawable when the current one ends.
     */
    @Override
    protected final void drawFrame() {
        super.drawFrame();
        // nothing is shown before the offset time
        if (offsetTimeUs >= 0 && currentTimeUs < offsetTimeUs) {
            return;
        }

        Bitmap bitmap = null;
        if (!finished) {


            // The next drawable is picked only when the current one reports its end. A null entry,
            // a null composition or running past the list sets finished for good. After that no
            // bitmap is uploaded, and the last texture keeps being drawn.
            if(currentDrawable.isEnded()){
                drawableIndex++;
                if(drawables.size() > drawableIndex && drawables.get(drawableIndex) != null){
                    currentDrawable=((LSOAeDrawable)drawables.get(drawableIndex)).getComposition();

                    if (currentDrawable == null) {
                        finished = true;

                    }else{
                        frameIndex = currentDrawable.getStartFrame();
                        drawableWidth = this.currentDrawable.getWidth();
                        drawableHeight = this.currentDrawable.getHeight();
                    }
                } else {
                    finished = true;
                }
            }

            if(!finished){
                // A new bitmap is made for every frame at the current drawable's size. frameIndex
                // is incremented after the seek.
                bitmap=Bitmap.createBitmap(drawableWidth,drawableHeight,Bitmap.Config.ARGB_8888);
                currentDrawable.setFrame(frameIndex++);
                currentDrawable.draw(new Canvas(bitmap));
            }
        }

        if (bitmap != null) {
            // A drawable with a different size needs a new texture and a new fit. Same-size frames
            // are uploaded into the existing texture.
            if (drawableHeight != textureHeight || drawableWidth != textureWidth) {
                // size changed: recreate the texture and refit
                GlApi.deleteTextures(1, new int[]{textureId});
                textureId = GlHelper.loadBitmapTexture(bitmap, -1, true);
                textureWidth = canvasWidth = drawableWidth;
                textureHeight = canvasHeight = drawableHeight;
                fitViewport();
            } else {// reuse the texture
                textureId = GlHelper.loadBitmapTexture(bitmap, textureId, true);
            }


        }

        applyEffects(textureId);
    }
    /**
     * draw current layer on frame buffer.
     */
    @Override
    protected final void onDraw() {
        if (offsetTimeUs >= 0 && currentTimeUs < offsetTimeUs) {
            return;
        }
        // Nothing is drawn until the first upload has produced a texture.
        if (textureId != -1) {
            transform.drawTexture(effectRenderer, projectionMatrix, getDrawValue());
        }
    }
    @Override
    protected final  void onStop() {
        super.onStop();
    }
    @Override
    protected final boolean onUpdate() {
        synchronized (frameLock) {
            try {
                if (!frameReady) {
                    frameLock.wait(500);
                }
            } catch (Exception e) {
            }
        }
        return frameReady;
    }
    private volatile boolean frameReady = false;
    @Override
    protected final void onInit() {
    }
    public AeAnimationSource getDrawable() {
        return currentDrawable;
    }
    @Override
    protected final  boolean canDraw() {
        return true;
    }
    @Override
    protected final boolean canUpdate() {
        return true;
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
    /** Whether the projection matrix has been initialized. */
    private boolean projectionReady = false;

    /**
     * Sets the time in microseconds before which this layer is not drawn.
     * Negative values are ignored.
     *
     * @param us
     */
    public void setOffsetTimeUs(long us) {
        // Negative values are ignored, so an offset, once set, cannot be cleared through this
        // method.
        if (us >= 0) {
            offsetTimeUs = us;
        }
    }
    /**
     * Sets whether the last frame is kept; defaults to true.
     *
     * @param hold
     */
    public void setOnLastFrame(boolean hold) {
        holdLastFrame = hold;
    }
}
