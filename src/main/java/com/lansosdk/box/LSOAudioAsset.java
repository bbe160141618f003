package com.lansosdk.box;

/**
 * An audio file.
 */
public class LSOAudioAsset extends LSOAsset {
}
