package com.lansosdk.box;

/**
 * An AE layer session.
 */
public class AeLayerSession {
}
