package com.lansosdk.box;

/**
 * A layer drawn with android.graphics.Canvas.
 */
public class CanvasLayer extends Layer {
}
