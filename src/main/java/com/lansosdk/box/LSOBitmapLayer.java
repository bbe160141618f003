/*
 * Shows a bitmap as a composition layer with an unbounded duration. The GPU texture is loaded on
 * the first applyEffects and reused for later frames. resetRendering forgets it, so the next
 * applyEffects loads it again.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

/**
 * A picture shown in a composition ({@link LSOConcatCompositionRender}).
 */
public class LSOBitmapLayer extends LSOLayer {

    private Bitmap bitmap;
    private LSOBitmapAsset asset;
    private int textureId = -1;

    public LSOBitmapLayer(Bitmap bmp) {
        this(3, bmp, null);
    }

    public LSOBitmapLayer(LSOBitmapAsset asset) {
        this(3, asset.getBitmap(), asset);
    }

    LSOBitmapLayer(int type, Bitmap bmp, LSOBitmapAsset asset) {
        super(type);
        this.bitmap = bmp;
        this.asset = asset;
        // A picture has no length of its own: it is shown until the composition ends.
        setAsset(null, bmp.getWidth(), bmp.getHeight(), Long.MAX_VALUE);
    }

    @Override
    protected int render() {
        super.render();
        // The scale type is set again on each render, after the superclass render has run.
        setScaleType(LSOScaleType.ORIGINAL);
        return 0;
    }

    @Override
    protected boolean canRender() {
        return bitmap != null;
    }

    @Override
    protected void applyEffects() {
        // -1 means that no texture has been loaded yet; a layer whose bitmap is null keeps -1.
        if (textureId == -1 && bitmap != null) {
            textureId = GlHelper.loadBitmapTexture(bitmap, -1, false);
        }
        setRenderState(textureId);
        super.applyEffects();
    }

    @Override
    protected void resetRendering() {
        super.resetRendering();
        // Clearing the id makes the next applyEffects upload the bitmap again.
        textureId = -1;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public LSOBitmapAsset getAsset() {
        return asset;
    }
}
