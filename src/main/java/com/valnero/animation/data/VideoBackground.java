package com.valnero.animation.data;

/**
 * Background drawn behind the video or audio captions. The type picks the kind: -1 none, 0 colour,
 * 1 gif, 2 picture, 4 MV video, 5 filtered copy of the video itself.
 */
public class VideoBackground {

    public static final int TYPE_NONE = -1;
    public static final int TYPE_COLOR = 0;
    public static final int TYPE_GIF = 1;
    public static final int TYPE_BITMAP = 2;
    /**
     * No constant takes 3, so compare against the named constants rather than ranges.
     */
    public static final int TYPE_MV = 4;
    public static final int TYPE_FILTER = 5;

    public int mType;

    /**
     * The no-argument form is a background of type TYPE_NONE.
     */
    public VideoBackground() {
        this(TYPE_NONE);
    }

    public VideoBackground(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
