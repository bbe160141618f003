package com.valnero.animation.utils;

import android.content.Context;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongGaussianBlurFilter;
import com.lansosdk.videoeditor.FilterLibrary;

/**
 * Filters of the filter background, by the index the background panel stores: 0 none, 1 beauty,
 * 2 to 18 the colour looks, 19 to 23 blurs from light to strong.
 */
public class PicFilterUtils {

    /**
     * The position in this array is the stored index, so inserting an entry shifts every saved
     * filter. Its 19 entries cover indexes 0 to 18.
     */
    public static final FilterLibrary.FilterType[] FILTER_TYPES = {
            FilterLibrary.FilterType.NONE, FilterLibrary.FilterType.BEAUTIFUL,
            FilterLibrary.FilterType.AMARO, FilterLibrary.FilterType.RISE,
            FilterLibrary.FilterType.HUDSON, FilterLibrary.FilterType.XPROII,
            FilterLibrary.FilterType.SIERRA, FilterLibrary.FilterType.LOMOFI,
            FilterLibrary.FilterType.EARLYBIRD, FilterLibrary.FilterType.SUTRO,
            FilterLibrary.FilterType.TOASTER, FilterLibrary.FilterType.BRANNAN,
            FilterLibrary.FilterType.INKWELL, FilterLibrary.FilterType.WALDEN,
            FilterLibrary.FilterType.HEFE, FilterLibrary.FilterType.VALENCIA,
            FilterLibrary.FilterType.NASHVILLE, FilterLibrary.FilterType.LORDKELVIN,
            FilterLibrary.FilterType.IF1977
    };

    public static final int BLUR_FIRST_INDEX = 19;
    public static final int BLUR_LAST_INDEX = 23;

    /**
     * Returns null, no filter, for an index outside 0 to 23.
     */
    public static LanSongFilter getFilter(Context context, int index) {
        // Blurs are checked before the table, because 19 to 23 lie past its end. Index 21, for
        // example, gives blur level 3.
        if (index >= BLUR_FIRST_INDEX && index <= BLUR_LAST_INDEX) {
            // 模糊1到模糊5: 采样间距逐级加大
            return new LanSongGaussianBlurFilter(index - BLUR_FIRST_INDEX + 1);
        }
        // A negative index or one of 24 and up means no filter.
        if (index < 0 || index >= FILTER_TYPES.length) {
            return null;
        }
        return FilterLibrary.createFilterForType(context, FILTER_TYPES[index]);
    }
}
