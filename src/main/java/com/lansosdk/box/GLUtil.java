package com.lansosdk.box;

/**
 * GL helpers.
 */
public class GLUtil {
}
