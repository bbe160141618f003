package com.lansosdk.LanSongAe.model.layer;

/**
 * Layer.
 */
public class AeLayerEntry {
}
