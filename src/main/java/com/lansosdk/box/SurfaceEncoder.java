package com.lansosdk.box;

/**
 * An EGL surface.
 */
public class SurfaceEncoder {
}
