package com.lansosdk.box;

/**
 * Writes frames to a file.
 */
public class FrameFileWriter {
}
