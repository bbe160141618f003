/*
 * Canvas aspect-ratio choice; index 0 means none, stored by IconInfo.
 */
package com.dalmeren.subtitles.entity;

/**
 * 画布比例选项：序号（0为无）、比例名称和图标。
 */
public class ScaleInfo extends IconInfo {

    public ScaleInfo(int index, String name, int iconResId) {
        super(index, name, iconResId);
    }
}
