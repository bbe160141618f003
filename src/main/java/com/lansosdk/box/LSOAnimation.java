package com.lansosdk.box;

/**
 * An animation applied to a layer over a time range.
 */
public class LSOAnimation {
}
