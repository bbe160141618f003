/*
 * VideoPlayer calls this for every MediaPlayer info event, after its frame-update handling.
 */
package com.lansosdk.videoplayer;

public interface OnLSOPlayerInfoListener {
    /**
     * @return true表示已处理.
     */
    boolean onInfo(VideoPlayer mp, int what, int extra);
}
