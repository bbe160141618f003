package com.lansosdk.box;

/**
 * An audio layer played during a preview.
 */
public class AudioPreviewLayer {
}
