package com.lansosdk.box;

/**
 * An MV layer read through a frame cache.
 */
public class MVCacheLayer extends Layer {
}
