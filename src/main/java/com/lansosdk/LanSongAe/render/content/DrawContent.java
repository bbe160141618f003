package com.lansosdk.LanSongAe.render.content;

/**
 * Draw.
 */
public class DrawContent {
}
