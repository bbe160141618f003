package com.lansosdk.box;

/**
 * Decoder.
 */
public class BoxAVDecoder {
}
