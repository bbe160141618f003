package com.lansosdk.box;

/**
 * An audio layer of a composition.
 */
public class LSOAudioLayer {
}
