/*
 * Describes one hand-drawn gesture image with its pixel size and the fingertip point inside it,
 * plus a mutable selection flag that starts false.
 */
package com.dalmeren.subtitles.entity;

import com.dalmeren.common.BaseObject;

/**
 * 手绘手势：手势ID（-1无，-2全局）、手图片，以及图片宽高和指尖在图片中的像素位置。
 */
public class GestureInfo extends BaseObject {
    private int id;
    private int iconResId;
    private int width;
    private int height;
    /**
     * tipX and tipY use the same pixel units as width and height.
     */
    private int tipX;
    private int tipY;
    private boolean selected;

    public GestureInfo(int id, int iconResId, int width, int height, int tipX, int tipY) {
        this.id = id;
        this.iconResId = iconResId;
        this.width = width;
        this.height = height;
        this.tipX = tipX;
        this.tipY = tipY;
    }

    /**
     * 复制一份（选中状态不复制），避免修改共享的手势表。
     */
    public GestureInfo copy() {
        // The copy's selection stays false, so selecting it never changes the original entry.
        return new GestureInfo(id, iconResId, width, height, tipX, tipY);
    }

    public int getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTipX() {
        return tipX;
    }

    public int getTipY() {
        return tipY;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
