package com.lansosdk.box;

/**
 * Shader helpers.
 */
public class LayerShader {
}
