/*
 * Builds the same horizontal-then-vertical two-pass blur as the box blur, but with nine
 * bell-shaped weights that peak at 0.18 in the centre and add up to 1.0.
 */
package com.lansosdk.LanSongFilter;

/**
 * 高斯模糊. 渲染器分两遍执行: getFirstFilter()水平, getSecondFilter()竖直.
 */
public class LanSongGaussianBlurFilter extends LanSongFilter {

    private static final float[] WEIGHTS = {0.05f, 0.09f, 0.12f, 0.15f, 0.18f, 0.15f, 0.12f, 0.09f, 0.05f};

    private final LanSongFilter firstFilter;
    private final LanSongFilter secondFilter;

    /**
     * @param level 模糊程度, 1起; 取样点之间隔level个像素.
     */
    public LanSongGaussianBlurFilter(int level) {
        // level goes unchecked to both passes, so both directions use the same spacing.
        firstFilter = new BlurPassFilter(WEIGHTS, level, false);
        secondFilter = new BlurPassFilter(WEIGHTS, level, true);
    }

    public LanSongFilter getFirstFilter() {
        return firstFilter;
    }

    public LanSongFilter getSecondFilter() {
        return secondFilter;
    }
}
