/*
 * Gson-mapped payload of a watermark-free video extraction, holding the video URL, title and
 * cover. It also derives where the downloaded video is stored locally.
 */
package com.dalmeren.extract.result;

import android.support.annotation.Keep;

import com.dalmeren.common.BaseObject;
import com.dalmeren.common.FileManager;
import com.google.gson.annotations.SerializedName;

/**
 * 提取结果：无水印视频地址、标题和封面
 */
@Keep
public class ExtractData extends BaseObject {
    @SerializedName("video_url")
    public String video_url;
    @SerializedName("title")
    public String title;
    @SerializedName("cover")
    public String cover;

    public String getVideo_url() {
        return video_url;
    }

    /**
     * 视频下载到本地的路径：临时目录下按视频地址区分的文件
     */
    public String getPath() {
        // `video_url` must be non-null here. A hash code of 255 gives `extract_ff.mp4`, and a
        // negative hash prints as eight unsigned hex digits.
        return FileManager.get().getTemp("extract_" + Integer.toHexString(video_url.hashCode()) + ".mp4");
    }
}
