package com.lansosdk.box;

/**
 * Draws an external texture.
 */
public class OesFilter {
}
