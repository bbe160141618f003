package com.lansosdk.LanSongAe.yuv;

/**
 * YUV.
 */
public class YuvConverter {
}
