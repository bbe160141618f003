package com.lansosdk.box;

/**
 * Scales a texture.
 */
public class ScaleRenderer {
}
