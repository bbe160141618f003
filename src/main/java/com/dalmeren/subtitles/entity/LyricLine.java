/*
 * One recognized sentence with its start and end in milliseconds; the class has only getters, with
 * no setters or constructor arguments.
 */
package com.dalmeren.subtitles.entity;

import com.dalmeren.common.BaseObject;

/**
 * 语音识别出的一句文字及其起止时间（毫秒）。
 */
public class LyricLine extends BaseObject {
    private String word;
    private long startTime;
    private long endTime;

    public String getWord() {
        return word;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
