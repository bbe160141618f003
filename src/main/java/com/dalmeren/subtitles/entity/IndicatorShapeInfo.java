package com.dalmeren.subtitles.entity;

import com.dalmeren.common.BaseObject;

/**
 * 指示器形状选项：形状类型、名称和图标。
 */
public class IndicatorShapeInfo extends BaseObject {
    private int index;
    private String name;
    private int iconResId;
    private boolean selected;

    public IndicatorShapeInfo(int index, String name, int iconResId) {
        this.index = index;
        this.name = name;
        this.iconResId = iconResId;
    }

    public int getIndex() {
        return index;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
