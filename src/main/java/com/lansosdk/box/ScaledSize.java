/*
 * Holds an integer width and height; the float constructor truncates toward zero, so 12.9f becomes
 * 12.
 */
package com.lansosdk.box;

public final class ScaledSize {
    public int pointX;
    public int pointY;

    public ScaledSize(float width, float height) {
        pointX = (int) width;
        pointY = (int) height;
    }

    public ScaledSize(int width, int height) {
        pointX = width;
        pointY = height;
    }
}
