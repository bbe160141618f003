/*
 * Subtitle animation option grouped by typeId (entry, exit or loop), with an animation id, an icon
 * and a mutable selection flag. It does not extend IconInfo.
 */
package com.dalmeren.subtitles.entity;

import com.dalmeren.common.BaseObject;

/**
 * 字幕动画选项：类型（0入场 1出场 2循环）、动画ID（-1为空）、名称和图标。
 */
public class TitleAnimationInfo extends BaseObject {
    private int typeId;
    /**
     * -1 marks the empty choice within its group.
     */
    private int id;
    private String name;
    private int iconResId;
    private boolean selected;

    public TitleAnimationInfo(int typeId, int id, String name, int iconResId) {
        this.typeId = typeId;
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getId() {
        return id;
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
