package com.dalmeren.text.view;

/**
 * Display mode of the waveform view.
 */
public enum RecordMode {
    RECORD, // 录音时
    PLAY, // 点击播放时
    SHOW //仅显示
}
