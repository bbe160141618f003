package com.lansosdk.box;

/**
 * The source of a concat video layer.
 */
public class ConcatVideoSource {
}
