package com.lansosdk.box;

/**
 * An offscreen EGL surface.
 */
public class EglSurface {
}
