/*
 * Callback the engine invokes with each composed frame's timestamp, in microseconds, before
 * encoding it.
 */
package com.lansosdk.box;

public interface VideoTickCallback {
    /**
     * @param timestampUs 当前编辑合成视频帧的时间戳.单位us
     */
    public void onTick(long timestampUs);
}
