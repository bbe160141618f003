package com.lansosdk.box;

/**
 * A video layer of a composition.
 */
public class LSOVideoLayer extends LSOLayer {
}
