package com.lansosdk.box;

/**
 * Sub layers of a layer.
 */
public class SubLayerManager {
}
