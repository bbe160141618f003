package com.lansosdk.box;

/**
 * The frames of a cut range of a video played backwards, as a texture for a time inside the
 * layer.
 */
public class TrimVideoSource extends ConcatVideoSource {

    public TrimVideoSource(LSOVideoAssetOld asset, long cutStartUs, long cutEndUs, int outWidth, int outHeight) {
        super(asset, cutStartUs, cutEndUs, outWidth, outHeight);
    }

    /**
     * Every call passes true to the base getTexture; layerTimeUs goes through unchanged.
     */
    public int getTexture(long layerTimeUs) {
        return getTexture(true, layerTimeUs);
    }
}
