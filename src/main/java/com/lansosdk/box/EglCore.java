package com.lansosdk.box;

/**
 * EGL display and context.
 */
public class EglCore {
}
