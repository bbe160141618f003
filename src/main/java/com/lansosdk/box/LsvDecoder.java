package com.lansosdk.box;

/**
 * Decodes an AE video.
 */
public class LsvDecoder {
}
