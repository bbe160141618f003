package com.valnero.animation.data;

/**
 * 3D环绕背景: a video played over the captions with a mask video that makes its parts transparent.
 */
public class Video3D {

    public String mVideoPath;
    public String mMaskVideoPath;

    /**
     * Both paths are stored as given and can be replaced later through the setters.
     */
    public Video3D(String videoPath, String maskVideoPath) {
        mVideoPath = videoPath;
        mMaskVideoPath = maskVideoPath;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }

    public String getMaskVideoPath() {
        return mMaskVideoPath;
    }

    public void setMaskVideoPath(String maskVideoPath) {
        mMaskVideoPath = maskVideoPath;
    }
}
