package com.lansosdk.box;

/**
 * The MV layer of an AE composition.
 */
public class MvVideoLayer {
}
