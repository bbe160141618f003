package com.lansosdk.box;

/**
 * A video of a concat.
 */
public class LSOVideoBody {
}
