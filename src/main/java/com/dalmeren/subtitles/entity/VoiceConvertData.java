/*
 * State of a speech-to-text job: a finished flag and the recognized sentences, both read-only.
 */
package com.dalmeren.subtitles.entity;

import com.dalmeren.common.BaseObject;

import java.util.List;

/**
 * 语音转文字任务的状态：是否转换完成，以及识别出的句子列表。
 */
public class VoiceConvertData extends BaseObject {
    private boolean finished;
    private List<LyricLine> result;

    public boolean isFinished() {
        return finished;
    }

    public List<LyricLine> getResult() {
        return result;
    }
}
