package com.lansosdk.LanSongAe.util;

/**
 * YUV.
 */
public class YuvUtil {
}
