package com.lansosdk.box;

/**
 * Static wrappers over LayerShader matrix calls at offset 0. Only scale is serialized on the lock.
 */
public final class MatrixHelper
{
  private static final Object lock = new Object();

  public static void setIdentityTranslate(float[] matrix)
  {
    LayerShader.mtx10(matrix, 0);
  }

  public static void translate(float[] matrix, float x, float y)
  {
    LayerShader.mtx11(matrix, 0, x, y, 0.0F);
  }

  public static void multiply(float[] result, float[] lhs, float[] rhs) {
    LayerShader.mtx23(result, 0, lhs, 0, rhs, 0);
  }

  /** Scales x and y (z stays 1). */
  public static void scale(float[] matrix, float x, float y) {
    synchronized (lock)
    {
      LayerShader.mtx13(matrix, 0, x, y, 1.0F);
    }
  }

  /** Rotates by an angle (degrees) about the z axis (z is the axis' z component). */
  public static void rotate(float[] matrix, float angle, float z) {
    LayerShader.mtx12(matrix, 0, angle, 0.0F, 0.0F, z);
  }
}
