/*
 * Single-method callback, so a lambda can receive VideoEditor progress percentages.
 */
package com.lansosdk.videoeditor;

/**
 * VideoEditor执行命令时的进度, percent为0..100.
 */
public interface onVideoEditorProgressListener {
    void onProgress(VideoEditor v, int percent);
}
