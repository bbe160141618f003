package com.dalmeren.gif.model;

import android.graphics.Bitmap;

/**
 * One frame of the GIF: type 1 is a picture file, type 2 a bitmap in memory (a cropped picture).
 */
public class ImageItem {
    public static final int TYPE_FILE = 1;
    public static final int TYPE_BITMAP = 2;

    private int type;
    private String path;
    private long modifiedTime;
    private Bitmap bitmap;

    public ImageItem(String path) {
        this.type = TYPE_FILE;
        this.path = path;
        // File.lastModified gives 0 when the file is missing or unreadable.
        this.modifiedTime = new java.io.File(path).lastModified();
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The frame now shows this bitmap instead of its file.
     */
    public void setBitmap(Bitmap bitmap) {
        // From now on frameBitmap returns this bitmap; the path is kept but no longer read.
        this.bitmap = bitmap;
        this.type = TYPE_BITMAP;
        // Refreshed on every crop, so the time reflects the last change rather than the file.
        this.modifiedTime = System.currentTimeMillis();
    }
}
