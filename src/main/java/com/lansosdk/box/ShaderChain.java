package com.lansosdk.box;

/**
 * A chain of shaders.
 */
public class ShaderChain {
}
