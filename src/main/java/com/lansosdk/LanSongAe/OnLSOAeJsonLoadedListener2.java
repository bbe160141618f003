package com.lansosdk.LanSongAe;

/**
 * 词法格式的动画载入回调;
 */
public interface OnLSOAeJsonLoadedListener2 {
}
