package com.lansosdk.box;

/**
 * The camera preview layer.
 */
public class CameraLayer extends Layer {
}
