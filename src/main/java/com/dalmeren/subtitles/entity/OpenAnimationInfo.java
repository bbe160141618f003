package com.dalmeren.subtitles.entity;

import com.dalmeren.common.BaseObject;

/**
 * 开场动画选项：序号（0为无）、名称和图标。
 */
public class OpenAnimationInfo extends BaseObject {
    private int index;
    private String name;
    private int iconResId;
    private boolean selected;

    public OpenAnimationInfo(int index, String name, int iconResId) {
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
