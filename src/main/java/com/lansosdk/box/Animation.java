package com.lansosdk.box;

/**
 * An older-style layer animation: run on every frame with the layer and its time, it changes the
 * layer's properties (position, scale, rotation...).
 */
public abstract class Animation {

    /** Makes the layer visible when the animation starts (a layer may enter hidden). */
    public boolean showOnStart = true;

    /**
     * Called for every frame the layer draws, with that frame's time; it changes the layer
     * directly and returns nothing.
     */
    public abstract void run(Layer layer, long presentationTimeUs);
}
