package com.lansosdk.box;

/**
 * Mixes the audio layers of a composition.
 */
public class AudioMixer {
}
