package com.lansosdk.box;

/**
 * An AE layer session.
 */
public class AeLayerSession {
    // holds nothing yet: the AE render engine keeps the layers itself

}
