package com.lansosdk.box;

/**
 * A video file with its decoder, for the older concat layers.
 */
public class LSOVideoAssetOld {
}
