package com.lansosdk.box;

/**
 * Static wrappers over LayerShader matrix calls at offset 0. Only scale is serialized on the lock.
 */
public final class MatrixHelper
{
  private static final Object lock = new Object();

  public static void setIdentityTranslate(float[] paramArrayOfFloat)
  {
    LayerShader.mtx10(paramArrayOfFloat, 0);
  }

  public static void translate(float[] paramArrayOfFloat, float paramFloat1, float paramFloat2)
  {
    LayerShader.mtx11(paramArrayOfFloat, 0, paramFloat1, paramFloat2, 0.0F);
  }

  public static void multiply(float[] paramArrayOfFloat1, float[] paramArrayOfFloat2, float[] paramArrayOfFloat3) {
    LayerShader.mtx23(paramArrayOfFloat1, 0, paramArrayOfFloat2, 0, paramArrayOfFloat3, 0);
  }

  /** Scales x and y (z stays 1). */
  public static void scale(float[] paramArrayOfFloat, float paramFloat1, float paramFloat2) {
    synchronized (lock)
    {
      LayerShader.mtx13(paramArrayOfFloat, 0, paramFloat1, paramFloat2, 1.0F);
    }
  }

  /** Rotates by an angle (degrees) about the z axis (z is the axis' z component). */
  public static void rotate(float[] paramArrayOfFloat, float paramFloat1, float paramFloat2) {
    LayerShader.mtx12(paramArrayOfFloat, 0, paramFloat1, 0.0F, 0.0F, paramFloat2);
  }
}
