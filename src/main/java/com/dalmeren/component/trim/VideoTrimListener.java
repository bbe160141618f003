/*
 * Callbacks for one trim job: its start, its progress, then the resulting path.
 */
package com.dalmeren.component.trim;

/**
 * 视频裁剪的回调
 */
public interface VideoTrimListener {

    void onTrimStart();

    void onTrimProgress(int progress);

    /**
     * @param path 裁剪后的文件，失败时为null
     */
    void onTrimFinished(String path);
}
