package com.lansosdk.box;

/**
 * Reads pixels.
 */
public class PixelReader {
}
