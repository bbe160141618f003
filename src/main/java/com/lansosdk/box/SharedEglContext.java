package com.lansosdk.box;

/**
 * A shared EGL context.
 */
public class SharedEglContext {
}
