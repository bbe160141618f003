package com.lansosdk.box;

/**
 * An audio layer chained behind the session's main layer.
 */
public class ChainedAudioLayer extends AudioLayer {
}
