package com.lansosdk.box;

/**
 * A gif file.
 */
public class LSOGifAsset extends LSOAsset {
}
