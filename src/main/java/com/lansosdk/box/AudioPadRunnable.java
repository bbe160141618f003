package com.lansosdk.box;

/**
 * Runs an audio pad.
 */
public class AudioPadRunnable {
}
