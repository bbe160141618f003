package com.dalmeren.subtitles.entity;

import com.dalmeren.common.BaseObject;

/**
 * 字幕对齐方式选项：序号（0左 1中 2右）、名称和图标。
 */
public class CaptionAlignInfo extends BaseObject {
    private int index;
    private String name;
    private int iconResId;
    private boolean selected;

    public CaptionAlignInfo(int index, String name, int iconResId) {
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
