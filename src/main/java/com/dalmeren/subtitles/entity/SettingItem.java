/*
 * Holds one settings-panel entry whose action code is one of clear, ordinary, or one of two custom
 * kinds. Only the value and the selection flag can change after construction, and menuName and
 * menuIndex are public fields that are set from outside.
 */
package com.dalmeren.subtitles.entity;

import com.dalmeren.common.BaseObject;

/**
 * 设置面板中的一个选项：编号、动作（清除/普通/自定义）、图标名和取值。
 * menuName/menuIndex 记录所在菜单及位置，便于面板重开时恢复选中项。
 */
public class SettingItem extends BaseObject {
    /**
     * ACTION_CLEAR has the same value, -1, as the id that the no-argument constructor gives.
     */
    public static final int ACTION_CLEAR = -1;   // 清除（“无”）
    public static final int ACTION_CUSTOM = 1;   // 自定义（添加）
    public static final int ACTION_CUSTOM2 = 2;  // 自定义开关（双行卡拉OK）

    private int id;
    private int action;
    private String name;    // 图标资源名
    private String value;
    private boolean selected;

    public String menuName;
    public String menuIndex;

    /**
     * 空选项，表示清除。
     */
    public SettingItem() {
        // Uses id -1 and ACTION_CLEAR with an empty name and value, so the entry stands for the
        // “none” choice.
        this(-1, ACTION_CLEAR, "", "");
    }

    public SettingItem(int id, int action, String name, String value) {
        this.id = id;
        this.action = action;
        this.name = name;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public int getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
