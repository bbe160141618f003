package com.dalmeren.subtitles.entity;

import com.dalmeren.common.BaseObject;

/**
 * 滤镜选项：序号、名称和预览图。
 */
public class FilterInfo extends BaseObject {
    private int index;
    private String name;
    private int iconResId;
    private boolean selected;

    public FilterInfo(int index, String name, int iconResId) {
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
