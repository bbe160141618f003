/*
 * The array delivered has one slot per input, null where loading failed.
 */
package com.lansosdk.LanSongAe;

/**
 * 词法格式的动画载入回调;
 */
public interface OnLSOAeJsonLoadedListener {
    void onJsonLoaded(LSOAeDrawable[] composition);
}
