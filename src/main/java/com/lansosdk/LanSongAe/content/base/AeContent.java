package com.lansosdk.LanSongAe.content.base;

/**
 * Content of an AE model (a layer's drawable part).
 */
public interface AeContent {
}
