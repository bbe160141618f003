package com.lansosdk.LanSongAe;

/**
 * AE source.
 */
public class AeAnimationSource {
}
