package com.lansosdk.LanSongAe.convert;

/**
 * Color.
 */
public class ColorConverter {
}
