/*
 * Splits a nine-pixel box blur into two one-dimensional passes that share the same weights and a
 * spacing of 1, so the second pass works on the first pass's output.
 */
package com.lansosdk.LanSongFilter;

/**
 * 均值模糊(9x9的方框). 渲染器分两遍执行: getFirstFilter()水平, getSecondFilter()竖直.
 */
public class LanSongBlurFilter extends LanSongFilter {

    /**
     * Nine taps of 1/9 each add up to 1.
     */
    private static final float W = 1.0f / 9.0f;
    private static final float[] WEIGHTS = {W, W, W, W, W, W, W, W, W};

    private final LanSongFilter firstFilter = new BlurPassFilter(WEIGHTS, 1f, false);
    private final LanSongFilter secondFilter = new BlurPassFilter(WEIGHTS, 1f, true);

    public LanSongFilter getFirstFilter() {
        return firstFilter;
    }

    public LanSongFilter getSecondFilter() {
        return secondFilter;
    }
}
