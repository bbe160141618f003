package com.lansosdk.box;

/**
 * The source of an external camera layer.
 */
public class CameraSource {
}
