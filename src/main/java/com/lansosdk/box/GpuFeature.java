package com.lansosdk.box;

/**
 * GPU features.
 */
public class GpuFeature {
}
