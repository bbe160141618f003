package com.lansosdk.box;

/**
 * The background picture of a composition: drawn first, filling the composition.
 */
public class LSOBGBitmapLayer extends LSOBitmapLayer {

    public LSOBGBitmapLayer(LSOBitmapAsset asset) {
        // Same type value as a plain LSOBitmapLayer.
        super(3, asset.getBitmap(), asset);
    }

    /** Draws the next frame when the picture is shown at the current time. */
    protected final void prepareFrame() {
        // Effects are applied only when checkDisplay() reports the picture as shown.
        if (checkDisplay()) {
            applyEffects();
        }
    }

    /** The export size: the picture is placed again for that size. */
    protected final void setEncodeSize(int width, int height) {
        // The transform origin is recomputed for the export size.
        setTransformOrigin(width, height);
    }
}
