package com.lansosdk.box;

/**
 * A picture layer of a composition.
 */
public class LSOBitmapLayer extends LSOLayer {
}
