package com.lansosdk.box;

/**
 * Writes the samples of an audio pad session to its file.
 */
final class SessionAudioInput implements IAudioLayerInput {
}
