package com.lansosdk.box;

/**
 * A texture effect run on a layer's frame: takes a texture, returns the result texture.
 */
public interface LayerFilter {

    /**
     * Returns the id of the texture that holds the result.
     */
    int render(int textureId);

    /**
     * Frees what the filter holds; render is not called afterwards.
     */
    void release();
}
