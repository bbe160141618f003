package com.lansosdk.box;

/**
 * An edit composition render.
 */
public class LSOEditCompositionRender {
}
