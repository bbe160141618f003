package com.lansosdk.aex;

/**
 * 要取纹理的AE合成, 作为LayerTextureProvider的参数.
 */
public class AeComposition {
}
