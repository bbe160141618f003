/*
 * Opening-animation choice; index 0 means no animation, stored by IconInfo.
 */
package com.dalmeren.subtitles.entity;

/**
 * 开场动画选项：序号（0为无）、名称和图标。
 */
public class OpenAnimationInfo extends IconInfo {

    public OpenAnimationInfo(int index, String name, int iconResId) {
        super(index, name, iconResId);
    }
}
