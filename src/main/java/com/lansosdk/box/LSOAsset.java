package com.lansosdk.box;

/**
 * Base of the composition assets (video, picture, MV, AE...). An asset only describes a source;
 * the layers that show it are made by the draw pads.
 */
public class LSOAsset {

    protected boolean released;

    public boolean isVideoAsset() {
        return false;
    }

    public boolean isBitmapAsset() {
        return false;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        // Only marks the asset; subclasses free their own resources first and then call this.
        released = true;
    }
}
