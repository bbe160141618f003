package com.lansosdk.box;

/**
 * Writes a segment file.
 */
public class SegmentWriter {
}
