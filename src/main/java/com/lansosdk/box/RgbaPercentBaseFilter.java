package com.lansosdk.box;

/**
 * A filter that scales red, green, blue and alpha.
 */
public class RgbaPercentBaseFilter extends com.lansosdk.LanSongFilter.LanSongFilter {
}
