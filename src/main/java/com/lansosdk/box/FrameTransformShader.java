package com.lansosdk.box;

/**
 * Transforms frames.
 */
public class FrameTransformShader {
}
