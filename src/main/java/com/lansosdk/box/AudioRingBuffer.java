package com.lansosdk.box;

/**
 * A ring buffer of audio samples.
 */
public class AudioRingBuffer {
}
