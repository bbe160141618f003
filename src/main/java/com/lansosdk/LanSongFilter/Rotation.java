/*
 * Lists the four quarter-turn rotations that setRotation accepts; NORMAL, like any value it does
 * not match, gets the upright coordinates.
 */
package com.lansosdk.LanSongFilter;

/**
 * 纹理的旋转角度, 用于双输入滤镜里第二个纹理的坐标.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
