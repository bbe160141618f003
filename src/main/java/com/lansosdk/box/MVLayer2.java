package com.lansosdk.box;

/**
 * A layer playing an MV asset.
 */
public class MVLayer2 extends Layer {
}
