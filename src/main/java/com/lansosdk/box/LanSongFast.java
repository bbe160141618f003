package com.lansosdk.box;

/**
 * A fast decoder.
 */
public class LanSongFast {
}
