/*
 * Base for the settings-panel choices: index, name and icon are fixed at construction, and a
 * selection flag is the only mutable field.
 */
package com.dalmeren.subtitles.entity;

import com.dalmeren.common.BaseObject;

/**
 * 设置面板里的图标选项：序号、名称、图标，以及是否选中。
 */
public class IconInfo extends BaseObject {
    private int index;
    private String name;
    private int iconResId;
    /**
     * Starts false and changes only through setSelected.
     */
    private boolean selected;

    public IconInfo(int index, String name, int iconResId) {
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
