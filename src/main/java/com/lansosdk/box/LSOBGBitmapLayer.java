package com.lansosdk.box;

/**
 * The background picture of a composition.
 */
public class LSOBGBitmapLayer extends LSOLayer {
}
