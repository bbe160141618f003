/*
 * Describes one template asset. Id, size, file name and directory are fixed at construction; the
 * bitmap is the only part that can change.
 */
package com.lansosdk.LanSongAe;

import android.graphics.Bitmap;

/**
 * An image asset of an AE template: its id, size and file, and the picture that replaces it.
 */
public class LSOAeImage {

    private final String id;
    /**
     * A width or height of 0 makes the drawer use the bitmap's own size instead.
     */
    private final int width;
    private final int height;
    private final String fileName;
    private final String dirName;
    /**
     * Null until setBitmap is called. While it is null, the drawer falls back to a replacement,
     * then the asset file, then the default bitmap.
     */
    private Bitmap bitmap;

    public LSOAeImage(String id, int width, int height, String fileName, String dirName) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.fileName = fileName;
        this.dirName = dirName;
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirName() {
        return dirName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bmp) {
        bitmap = bmp;
    }
}
