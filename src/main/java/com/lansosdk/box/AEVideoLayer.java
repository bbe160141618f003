package com.lansosdk.box;

/**
 * The background video layer of an AE render.
 */
public class AEVideoLayer extends Layer {
}
