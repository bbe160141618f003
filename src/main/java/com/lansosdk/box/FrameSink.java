package com.lansosdk.box;

/**
 * Receives frames.
 */
public class FrameSink {
}
