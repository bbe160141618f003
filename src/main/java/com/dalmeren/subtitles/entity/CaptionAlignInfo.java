/*
 * Alignment option for captions; its data and selection state all live in the IconInfo base.
 */
package com.dalmeren.subtitles.entity;

/**
 * 字幕对齐方式选项：序号（0左 1中 2右）、名称和图标。
 */
public class CaptionAlignInfo extends IconInfo {

    public CaptionAlignInfo(int index, String name, int iconResId) {
        super(index, name, iconResId);
    }
}
