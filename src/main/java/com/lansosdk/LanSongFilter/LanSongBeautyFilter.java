package com.lansosdk.LanSongFilter;

/**
 * 美颜滤镜. 程序由box的CompositionBridge提供, 渲染器按类型识别.
 */
public class LanSongBeautyFilter extends LanSongFilter {
}
