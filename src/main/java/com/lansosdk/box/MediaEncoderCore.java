package com.lansosdk.box;

/**
 * Encodes video.
 */
public class MediaEncoderCore {
}
