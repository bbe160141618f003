package com.lansosdk.box;

/**
 * Encodes a slice.
 */
public class HwSliceEncoder {
}
