package com.lansosdk.box;

/**
 * Decodes YUV frames.
 */
public class YuvFrameDecoder {
}
