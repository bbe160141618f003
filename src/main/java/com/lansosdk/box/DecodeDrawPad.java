package com.lansosdk.box;

/**
 * A draw pad that decodes a file.
 */
public class DecodeDrawPad {
}
