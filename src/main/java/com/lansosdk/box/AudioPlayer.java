package com.lansosdk.box;

/**
 * Plays an audio file.
 */
public class AudioPlayer {
}
