/*
 * Draws an LSOPhotoAlbumAsset as a layer within a time window. drawFrame reads the asset frame for
 * the time since startUs into a byte buffer, uploads it to a texture and applies effects. onDraw
 * then paints that texture with a sprite transform sized to the canvas. onUpdate blocks for up to
 * 500 ms until initEffect has set up the projection and signalled that it is ready.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

import java.nio.ByteBuffer;

public class LSOPhotoAlbumLayer extends Layer {


    private float projectionMatrix[] = new float[16];
    private LSOPhotoAlbumAsset asset = null;
    private byte[] frameBuffer;
    private long startUs = 0;
    /**
     * With these defaults the layer is visible at all times; setTimeRange narrows the window, and
     * both ends are inclusive.
     */
    private long endUs = Long.MAX_VALUE;
    private volatile boolean ready = false;
    private final Object lock = new Object();
    private final QuadVertices albumDrawer = new QuadVertices(GlConstants.DEFAULT);
    private int textureId = -1;

    public LSOPhotoAlbumLayer(LSOPhotoAlbumAsset asset,int vwidth,int vheight) {
        super(vwidth, vheight, null, DrawPadUpdateMode.AUTO_FLUSH);
        // Starts the asset's renderer before any frame is read; a null asset throws here.
        asset.prepare();
        this.asset = asset;
        int assetWidth =asset.getWidth();
        int assetHeight =asset.getHeight();

        this.frameBuffer = new byte[(assetWidth * assetHeight) * 4];

        this.transform =new SpriteTransform(albumDrawer);

        this.layerWidth = assetWidth;
        this.layerHeight = assetHeight;
    }

    private boolean isInTimeRange() {
        if (currentTimeUs >= startUs && currentTimeUs <= endUs) {
            return true;
        }
        return false;
    }

    protected final void setTimeRange(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
    }

    @Override
    protected final int initEffect() {
        super.initEffect();

        // Sets a pixel-space projection over the canvas; centring the sprite and scaling it to the
        // canvas size makes the album fill the canvas whatever its own aspect ratio.
        Matrix.orthoM(this.projectionMatrix, 0, 0.0F, (float)this.canvasWidth, 0.0F,(float) this.canvasHeight, -1.0F, 1.0F);
        transform.setTranslation((float)this.canvasWidth / 2.0F, (float)this.canvasHeight / 2.0F);
        transform.setScale((float)this.canvasWidth, (float)this.canvasHeight);
        applyPendingState();

        synchronized (lock){
            ready = true;
            lock.notify();  //通知准备好,可以解码了...
        }
        return 0;
    }

    @Override
    protected final void drawFrame() {
        if (!isInTimeRange()) {
            return;
        }
        // Asset time is measured from startUs, so startUs 2,000,000 and a current time of
        // 5,000,000 read the asset at 3,000,000. Once release has nulled the asset, the buffer's
        // previous contents are uploaded again.
        long timeUs = currentTimeUs - startUs;
        if(asset!=null){
            asset.readFrame(frameBuffer, timeUs);
        }
        textureId = GlHelper.loadBufferTexture(ByteBuffer.wrap(frameBuffer), layerWidth, layerHeight,textureId);
        applyEffects(textureId);
        super.drawFrame();

    }

    @Override
    protected final void onDraw() {
        if (!isInTimeRange()) return;
        if (isVisibleAt()) {
            transform.drawTexture(effectRenderer,projectionMatrix,getDrawValue());
        }
    }

    @Override
    protected final void release() {
        super.release();
        asset = null;
    }

    @Override
    protected final boolean onUpdate() {
        synchronized (lock) {
            // Clears the flag, so only an initEffect signal during this wait makes the method
            // return true.
            ready = false;
            try {
                lock.wait(500);  //等待Asset准备好, 最多500毫秒.
            }catch (Exception e){

            }
        }
        return ready;
    }

    @Override
    protected final void onReset() {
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
    protected final void prepareTransform(){
        super.prepareTransform();
    }

    @Override
    protected final void finishTransform(){
        super.finishTransform();
    }

    @Override
    protected final void onStop(){
        super.onStop();
    }

}
