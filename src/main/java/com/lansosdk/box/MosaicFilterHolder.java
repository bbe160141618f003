package com.lansosdk.box;

/**
 * Holds a mosaic filter.
 */
public class MosaicFilterHolder {
}
