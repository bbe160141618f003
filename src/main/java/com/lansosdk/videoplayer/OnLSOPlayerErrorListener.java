/*
 * VideoPlayer forwards MediaPlayer errors here and returns the handler's answer unchanged.
 */
package com.lansosdk.videoplayer;

public interface OnLSOPlayerErrorListener {
    /**
     * @return true表示已处理.
     */
    boolean onError(VideoPlayer mp, int what, int extra);
}
