/*
 * Describes one appearance animation choice for a hand-drawn object, with icon, title and
 * description fixed at construction. Only the selected flag can change; it starts false and is
 * flipped through setSelected.
 */
package com.dalmeren.handdraw.gesture;

import com.valnero.animation.widget.handdraw.GestureAnimationType;

/**
 * 手绘对象的一种出现动画：图标、标题、说明和是否选中
 */
public class GestureAnimationItem {
    private GestureAnimationType type;
    /**
     * Android drawable resource id for the icon.
     */
    private int iconRes;
    private String title;
    private String description;
    /**
     * Defaults to false; the constructor does not set it.
     */
    private boolean selected;

    public GestureAnimationItem(GestureAnimationType type, int iconRes, String title, String description) {
        this.type = type;
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
    }

    public GestureAnimationType getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
