/*
 * Callback that supplies a LayerTexture for one layer of an AeComposition, given that layer's key
 * data.
 */
package com.lansosdk.box;

import com.lansosdk.aex.AeComposition;
import com.lansosdk.aex.model.layer.LayerKeyData;
import com.lansosdk.aex.texture.provider.LayerTexture;

/**
 * 为AE中的层提供纹理.
 */

public interface LayerTextureProvider {
	public abstract LayerTexture provideTexture(AeComposition compositon,LayerKeyData keyData);
}
