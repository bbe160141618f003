package com.lansosdk.box;

/**
 * A trimmed video source.
 */
public class TrimVideoSource {
}
