package com.lansosdk.box;

/**
 * Reverses a video.
 */
public class LSOVideoReverseRunnable {
}
