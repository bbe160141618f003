package com.lansosdk.box;

/**
 * An audio pad.
 */
public class AudioPad {
}
