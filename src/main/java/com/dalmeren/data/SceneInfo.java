/*
 * Models one scene of a hand-drawn video with times in milliseconds, converting between time and
 * pixel positions on the scene bar through the static mWidthPerSecond, which starts at 100 px per
 * second and is shared by every scene.
 */
package com.dalmeren.data;

import com.dalmeren.common.BaseObject;

/**
 * 手绘视频的一个场景：时间以毫秒保存，在场景条上按mWidthPerSecond换算成像素
 */
public class SceneInfo extends BaseObject {

    /** 场景条上每秒对应的像素宽度 */
    public static float mWidthPerSecond = 100;

    private String id;
    private String text;
    private long startTimeMs;
    private long endTimeMs;
    private boolean selected;

    /** 像素宽度换算成时长（毫秒） */
    public static long width2TimeMs(int width) {
        // Used for drag widths: at 100 px per second, 250 px gives 250 * 1000 / 100 = 2500 ms.
        return (long) (width * 1000 / mWidthPerSecond);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }

    public void setEndTimeMs(long endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    public long getDurationMs() {
        // Negative if the end is set before the start, because nothing here enforces the order.
        return endTimeMs - startTimeMs;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** 左边位置（像素） */
    public int getLeft() {
        // Multiplies in float before dividing, then truncates: 2509 ms at 100 px per second gives
        // 250.9, which becomes 250 px.
        return (int) (mWidthPerSecond * startTimeMs / 1000.0f);
    }

    /** 右边位置（像素） */
    public int getRight() {
        return (int) (mWidthPerSecond * endTimeMs / 1000.0f);
    }

    /**
     * Returns an independent scene with the same values, so edits to it do not touch this scene.
     */
    public SceneInfo copy() {
        SceneInfo scene = new SceneInfo();
        scene.id = id;
        scene.text = text;
        scene.startTimeMs = startTimeMs;
        scene.endTimeMs = endTimeMs;
        scene.selected = selected;
        return scene;
    }
}
