package com.lansosdk.box;

/**
 * Checks slices.
 */
public class SliceChecker {
}
