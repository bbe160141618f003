package com.lansosdk.box;

/**
 * A picture.
 */
public class LSOBitmapAsset extends LSOAsset {
}
