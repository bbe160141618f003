package com.lansosdk.LanSongAe;

/**
 * AE drawable.
 */
public class AeDrawable {
}
