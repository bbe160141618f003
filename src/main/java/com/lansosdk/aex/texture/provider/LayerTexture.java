package com.lansosdk.aex.texture.provider;

/**
 * LayerTextureProvider给图层的纹理.
 */
public class LayerTexture {
}
