/*
 * Thin BoxMediaInfo subclass whose extra methods forward to hasAudio and hasVideo under the isHave
 * naming.
 */
package com.lansosdk.videoeditor;

import com.lansosdk.box.BoxMediaInfo;

/**
 * 音视频文件的信息: 先prepare(), 再读宽高, 时长(vDuration, aDuration为秒), 有没有音频视频.
 * 文件由box的BoxMediaInfo读取.
 */
public class MediaInfo extends BoxMediaInfo {

    public MediaInfo(String path) {
        super(path);
    }

    public boolean isHaveAudio() {
        return hasAudio();
    }

    public boolean isHaveVideo() {
        return hasVideo();
    }
}
