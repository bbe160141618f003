package com.lansosdk.LanSongAe.codec;

/**
 * Codec.
 */
public class FrameCodec {
}
