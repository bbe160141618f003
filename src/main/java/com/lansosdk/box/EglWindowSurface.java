package com.lansosdk.box;

/**
 * An EGL window surface.
 */
public class EglWindowSurface {
}
