package com.lansosdk.aex.texture.provider;

public class LayerTexture {
}
