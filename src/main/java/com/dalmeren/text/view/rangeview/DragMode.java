package com.dalmeren.text.view.rangeview;

/**
 * 范围滑块的拖动状态
 */
public enum DragMode {
    /**
     * Each touch sends these in order: one start, any number of DRAGGING, then one end.
     */
    DRAGGING_START, // 按下滑块
    DRAGGING, // 拖动中
    DRAGGING_END // 松开
}
