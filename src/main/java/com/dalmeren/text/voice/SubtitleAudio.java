/*
 * Serializable bundle of an audio file path and its subtitle lines, kept as public fields without
 * checks.
 */
package com.dalmeren.text.voice;

import com.dalmeren.subtitles.entity.LyricLine;

import java.io.Serializable;
import java.util.List;

public class SubtitleAudio implements Serializable {

    //音频存储地址
    public String audioPath;

    //字幕列表
    public List<LyricLine> list;

}
