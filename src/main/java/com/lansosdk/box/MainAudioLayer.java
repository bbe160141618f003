package com.lansosdk.box;

/**
 * The main layer of an audio pad session.
 */
public class MainAudioLayer extends AudioLayer {
}
