package com.lansosdk.box;

/**
 * Viewport.
 */
public class GlViewport {
}
