package com.lansosdk.LanSongAe;

/**
 * AE image.
 */
public class LSOAeImage {
}
