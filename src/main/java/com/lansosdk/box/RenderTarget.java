package com.lansosdk.box;

/**
 * A render target.
 */
public class RenderTarget {
}
