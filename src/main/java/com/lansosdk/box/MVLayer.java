package com.lansosdk.box;

/**
 * A layer playing a color video with its alpha-mask video.
 */
public class MVLayer extends Layer {
}
