package com.lansosdk.box;

/**
 * A video file.
 */
public class LSOVideoAsset extends LSOAsset {
}
