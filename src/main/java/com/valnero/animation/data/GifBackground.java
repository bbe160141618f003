package com.valnero.animation.data;

/**
 * A gif background, from a raw resource id or, when set, from a file path (the path wins).
 */
public class GifBackground extends VideoBackground {

    public int mGifResId;
    public String mPath;

    /**
     * Only the resource id is set here; mPath stays null until setPath is called.
     */
    public GifBackground(int gifResId) {
        super(TYPE_GIF);
        mGifResId = gifResId;
    }

    public int getGifResId() {
        return mGifResId;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }
}
