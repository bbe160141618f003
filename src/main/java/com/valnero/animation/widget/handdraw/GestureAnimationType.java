package com.valnero.animation.widget.handdraw;

/**
 * Any value not handled by name in HandDrawInfo.getAnimationName or HandDrawObject.onDraw,
 * TYPE_NONE included, falls through to the gradual drawing path.
 */
public enum GestureAnimationType {
    TYPE_NONE,
    MOVE_LEFT_2_RIGHT, // 从左到右的移动
    MOVE_TOP_2_BOTTOM, // 从上到下的移动
    MOVE_BOTTOM_2_TOP, // 从下到上的移动
    MOVE_RIGHT_2_LEFT, // 从右到左的移动
    DRAW_GRADUALLY, // 逐渐画出
    DRAW_DIRECTLY_TOP_2_BOTTOM, // 由上到下直接画出（不逐渐）
    DRAW_DIRECTLY_LEFT_2_RIGHT, // 由左到右直接画出
    APPEAR_DIRECTLY; // 直接出现
}
