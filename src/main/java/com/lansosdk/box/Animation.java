package com.lansosdk.box;

/**
 * An older animation of a layer, run on each draw.
 */
public abstract class Animation {
}
