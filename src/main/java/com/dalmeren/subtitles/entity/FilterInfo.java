/*
 * Filter choice for the settings panel, carrying only what IconInfo stores.
 */
package com.dalmeren.subtitles.entity;

/**
 * 滤镜选项：序号、名称和预览图。
 */
public class FilterInfo extends IconInfo {

    public FilterInfo(int index, String name, int iconResId) {
        super(index, name, iconResId);
    }
}
