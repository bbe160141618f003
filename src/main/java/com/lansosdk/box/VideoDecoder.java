package com.lansosdk.box;

/**
 * Decodes video.
 */
public class VideoDecoder {
}
