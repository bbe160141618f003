package com.lansosdk.box;

/**
 * Matrix.
 */
public class MatrixUtils {
}
