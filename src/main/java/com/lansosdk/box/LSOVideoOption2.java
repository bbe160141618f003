package com.lansosdk.box;

/**
 * Options of a concat video layer.
 */
public class LSOVideoOption2 {
}
