package com.lansosdk.box;

/**
 * A filter drawn by the engine's own shader.
 */
public class FilterGxo extends com.lansosdk.LanSongFilter.LanSongFilter {
}
