/*
 * Progress-bar style choice whose data and selection state come from IconInfo.
 */
package com.dalmeren.subtitles.entity;

/**
 * 进度条样式选项：序号、名称和图标。
 */
public class ProgressBarChooseInfo extends IconInfo {

    public ProgressBarChooseInfo(int index, String name, int iconResId) {
        super(index, name, iconResId);
    }
}
