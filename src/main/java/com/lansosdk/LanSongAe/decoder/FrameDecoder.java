package com.lansosdk.LanSongAe.decoder;

/**
 * Decoder.
 */
public class FrameDecoder {
}
