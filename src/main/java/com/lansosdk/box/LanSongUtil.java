package com.lansosdk.box;

/**
 * Util.
 */
public class LanSongUtil {
}
