package com.valnero.animation.data;

/**
 * The video itself, enlarged and filtered (see PicFilterUtils for the indexes), as the background
 * of a smaller copy of the video.
 */
public class FilterBackground extends VideoBackground {

    public int mFilterIndex;

    /**
     * The index is stored unchecked; valid values are those PicFilterUtils accepts.
     */
    public FilterBackground(int filterIndex) {
        super(TYPE_FILTER);
        mFilterIndex = filterIndex;
    }

    public int getFilterIndex() {
        return mFilterIndex;
    }
}
