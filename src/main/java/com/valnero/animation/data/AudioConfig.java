package com.valnero.animation.data;

/**
 * Music added over a video and the volumes of the music and of the original sound. Positions are
 * in milliseconds of the music file.
 */
public class AudioConfig {

    public String mAudioPath = "";    // 音乐路径
    /**
     * Volumes are plain factors, 1.0 by default; the setters store any value as given.
     */
    public float mAudioVolume = 1.0f; // 音乐音量
    public float mOrgVolume = 1.0f;   // 原声音量
    /**
     * Both positions start at 0 ms until set.
     */
    public int mStartPosition;        // 音乐开始位置（ms）
    public int mEndPosition;          // 音乐结束位置（ms）

    public String getAudioPath() {
        return mAudioPath;
    }

    public void setAudioPath(String audioPath) {
        mAudioPath = audioPath;
    }

    public float getAudioVolume() {
        return mAudioVolume;
    }

    public void setAudioVolume(float audioVolume) {
        mAudioVolume = audioVolume;
    }

    public float getOrgVolume() {
        return mOrgVolume;
    }

    public void setOrgVolume(float orgVolume) {
        mOrgVolume = orgVolume;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public void setStartPosition(int startPosition) {
        mStartPosition = startPosition;
    }

    public int getEndPosition() {
        return mEndPosition;
    }

    public void setEndPosition(int endPosition) {
        mEndPosition = endPosition;
    }
}
