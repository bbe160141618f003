/*
 * Mutable width and height pair for image dimensions; the setters let callers swap sides in place
 * when EXIF rotation turns the image a quarter turn.
 */
package com.dalmeren.picture.bitmap;

public class ImageSize {

    public ImageSize(int width, int height) {
        this.height = height;
        this.width = width;
    }

    private int height;
    private int width;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "<"+ width + ""+ height +">";
    }
}
