package com.lansosdk.aex.model.layer;

/**
 * 要取纹理的图层, 作为LayerTextureProvider的参数.
 */
public class LayerKeyData {
}
