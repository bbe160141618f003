package com.lansosdk.box;

/**
 * A filter attached to a layer.
 */
public class LayerFilter {
}
