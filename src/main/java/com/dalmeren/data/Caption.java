/*
 * Holds one subtitle on a timeline, storing start and end in milliseconds and deriving pixel
 * positions through the static pixelsPerSecond scale; because that scale is shared, changing it
 * moves every caption's pixels while the stored times stay as they are.
 */
package com.dalmeren.data;

/**
 * 进度条上的一条字幕：时间以毫秒保存，位置按pixelsPerSecond换算成像素
 */
public class Caption {

    /** 每秒对应的像素宽度，所有字幕共用 */
    public static float pixelsPerSecond = 1;

    private String id;
    private String text;
    private long startTimeMs;
    private long endTimeMs;
    private boolean selected;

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** 开始位置（像素） */
    public int getStart() {
        // Milliseconds times pixels per second, divided by 1000 and truncated: with
        // pixelsPerSecond 50, a start of 2500 ms gives 125 px.
        return (int) (startTimeMs * pixelsPerSecond / 1000);
    }

    /** 按像素位置设置开始时间 */
    public void setStart(int x) {
        // The inverse of getStart: with pixelsPerSecond 50, x = 125 gives 125 * 1000 / 50 = 2500
        // ms, so a round trip returns the same time unless truncation drops a fraction.
        startTimeMs = (long) (x * 1000 / pixelsPerSecond);
    }

    /** 结束位置（像素） */
    public int getEnd() {
        return (int) (endTimeMs * pixelsPerSecond / 1000);
    }

    /** 按像素位置设置结束时间 */
    public void setEnd(int x) {
        endTimeMs = (long) (x * 1000 / pixelsPerSecond);
    }

    /**
     * Copies field by field into a new object, so changing the copy's times or selection leaves
     * this caption untouched.
     */
    public Caption copy() {
        Caption caption = new Caption();
        caption.id = id;
        caption.text = text;
        caption.startTimeMs = startTimeMs;
        caption.endTimeMs = endTimeMs;
        caption.selected = selected;
        return caption;
    }
}
