package com.lansosdk.box;

/**
 * Encodes PCM.
 */
public class BoxEncoder {
}
