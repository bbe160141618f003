package com.valnero.animation.data;

/**
 * A plain colour background, given as a colour string such as "#000000".
 */
public class ColorBackground extends VideoBackground {

    public String mColor;

    /**
     * Stored as the given string; nothing here parses or checks it.
     */
    public ColorBackground(String color) {
        super(TYPE_COLOR);
        mColor = color;
    }

    public String getColor() {
        return mColor;
    }
}
