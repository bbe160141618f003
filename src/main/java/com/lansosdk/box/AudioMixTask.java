package com.lansosdk.box;

/**
 * Mixes the audio layers of a manager.
 */
final class AudioMixTask implements Runnable {
}
