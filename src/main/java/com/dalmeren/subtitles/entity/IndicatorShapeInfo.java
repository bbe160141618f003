/*
 * Indicator shape choice; IconInfo's index field holds the shape type.
 */
package com.dalmeren.subtitles.entity;

/**
 * 指示器形状选项：形状类型、名称和图标。
 */
public class IndicatorShapeInfo extends IconInfo {

    public IndicatorShapeInfo(int index, String name, int iconResId) {
        super(index, name, iconResId);
    }
}
