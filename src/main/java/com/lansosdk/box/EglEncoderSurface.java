package com.lansosdk.box;

/**
 * An EGL surface on an encoder's input.
 */
public class EglEncoderSurface {
}
