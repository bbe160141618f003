package com.valnero.animation.data;

/**
 * A looping, muted MV video behind the captions.
 */
public class MvBackground extends VideoBackground {

    public String mPath;

    /**
     * The path is stored as given; no file check happens here.
     */
    public MvBackground(String path) {
        super(TYPE_MV);
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
