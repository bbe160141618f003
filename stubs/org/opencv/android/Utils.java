// Stand-in for OpenCV (org.opencv:opencv): the served AAR's native libraries are Android builds
// that a desktop JVM can't load. Copies ARGB_8888 bitmaps to and from 4-channel RGBA mats.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /** Fills mat (resized to the bitmap, CV_8UC4) with the bitmap's pixels as R, G, B, A bytes. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        mat.create(height, width, CvType.CV_8UC4);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bytes = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            bytes[i * 4] = (byte) (c >> 16);
            bytes[i * 4 + 1] = (byte) (c >> 8);
            bytes[i * 4 + 2] = (byte) c;
            bytes[i * 4 + 3] = (byte) (c >>> 24);
        }
        mat.put(0, 0, bytes);
    }

    /**
     * Writes the RGBA mat into the bitmap of the same size. With premultiplyAlpha the mat holds
     * straight colour; without it the mat's colour is taken as already multiplied by alpha.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap, boolean premultiplyAlpha) {
        // Takes a CV_8UC4 mat and a bitmap of the same size. OpenCV also accepts 1 or 3 channels
        // and throws when the sizes differ.
        int width = mat.cols();
        int height = mat.rows();
        byte[] bytes = new byte[width * height * 4];
        mat.get(0, 0, bytes);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r = bytes[i * 4] & 0xff;
            int g = bytes[i * 4 + 1] & 0xff;
            int b = bytes[i * 4 + 2] & 0xff;
            int a = bytes[i * 4 + 3] & 0xff;
            if (!premultiplyAlpha && a != 0 && a != 255) {
                r = Math.min(255, r * 255 / a);
                g = Math.min(255, g * 255 / a);
                b = Math.min(255, b * 255 / a);
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
