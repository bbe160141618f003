package com.lansosdk.box;

/**
 * Base of the media assets.
 */
public class LSOAsset {
}
