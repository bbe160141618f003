package com.lansosdk.box;

/**
 * An audio layer read from a file.
 */
public class AudioLayerImpl extends AudioLayer {
}
