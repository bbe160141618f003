package com.lansosdk.box;

/**
 * Concatenates audio files.
 */
public class AudioConcatManager {
}
