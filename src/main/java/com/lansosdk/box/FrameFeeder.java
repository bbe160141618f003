/*
 * Decodes a video file on its own thread and pushes every frameInterval-th frame into a
 * FrameCache3, which the constructor starts on another thread. Callers use openSource, then
 * startDecoding, and read frames through the synchronized accessors, which return 0 or false once
 * the cache is gone. release stops decoding and waits up to 10 seconds for decodeLoop to finish
 * and discard the cache, under the same monitor as the accessors.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 在后台线程读取视频帧, 并放入帧缓存中.
 */
public final class FrameFeeder implements Runnable {
    private String sourcePath;// 视频文件路径

    private int width;
    private int height;

    private int rotation;

    private final Object frameLock = new Object();
    private byte[] frameBuffer = null;

    FrameCache3 renderer;

    /**
     * Value returned by FrameDecoder.open and passed to every later FrameDecoder call; 0 means the
     * open failed.
     */
    private long currentTimestamp;

    private AtomicBoolean running = new AtomicBoolean(false);
    private AtomicBoolean finished = new AtomicBoolean(false);
    private AtomicBoolean released = new AtomicBoolean(false);

    /**
     * Timestamp of the last frame pushed; a frame whose timestamp is at or below it is skipped
     * without being counted.
     */
    private long lastSentTimestamp = -1;

    //读取帧序号
    private int frameCounter = 0;

    /**
     * Only frames whose running count is a multiple of this are pushed; with 3, the 3rd, 6th and
     * 9th counted frames are kept.
     */
    private int frameInterval = 1;

    private volatile boolean signaled = false;

    /**
     * @param mediaInfo mediaInfo information for source.
     * @param fromPath  local absolute path
     */
    public FrameFeeder(BoxMediaInfo mediaInfo, String fromPath) {
        width = mediaInfo.vWidth;
        height = mediaInfo.vHeight;
        rotation = (int) mediaInfo.vRotateAngle;

        renderer = new FrameCache3(width, height, rotation);
        new Thread(renderer).start();
        frameBuffer = EncodeUtil.allocByteArray(width * height * 3 / 2);

        //设置文件路径
        sourcePath = fromPath;
        //每隔多少帧取一帧
        frameInterval = EncodeUtil.getFrameStep(mediaInfo);

    }

    /**
     * 取帧循环.
     */
    private void decodeLoop() {
        finished.set(false);
        while (running.get() && !com.lansosdk.LanSongAe.decoder.FrameDecoder.isEnd(currentTimestamp)//判断puller是否结束了.
        ) {
            long reallyTimestamp = com.lansosdk.LanSongAe.decoder.FrameDecoder.readFrame(currentTimestamp, -1, frameBuffer);
            if (reallyTimestamp <= lastSentTimestamp)
                continue;
            frameCounter++;
            if (frameCounter % frameInterval != 0)
                continue;

            renderer.pushFrame(frameBuffer, reallyTimestamp);
            lastSentTimestamp = reallyTimestamp;
        }
        com.lansosdk.LanSongAe.decoder.FrameDecoder.close(currentTimestamp);
        // The cache is finished and dropped here only when release stopped decoding; after a
        // natural end it stays readable.
        renderer.requestStop();
        if (!running.get()) {
            // Synchronized on this so the cache cannot change during a synchronized accessor call.
            synchronized (this) {
                renderer.finish();
                renderer = null;
            }
        }
        //结束标记
        running.set(false);
        finished.set(true);

        synchronized (frameLock) {
            signaled = true;
            frameLock.notify();
        }


    }

    /**
     * Waits at most 10 seconds and returns whether decodeLoop signalled in that time; an interrupt
     * ends the wait early and is ignored.
     */
    private boolean waitForDone() {
        synchronized (frameLock) {
            signaled = false;
            try {
                frameLock.wait(10 * 1000);
            } catch (Exception ie) {
            }
            return signaled;
        }
    }

    public final int getWidth() {
        return width;
    }

    /**
     * render frame by timestamp.
     *
     * @param outputBuffer to save render add datas.
     * @param timestampUs  frame presentationTimeUs
     * @param lastIndex    index for last get with same timestampUs.
     * @return 获取帧在队列中的索引
     */
    public final synchronized int renderFrame(byte[] outputBuffer,
                                              long timestampUs, int lastIndex) {
        // Delegates to the cache with the index from the previous call; returns 0 once the cache
        // has been discarded.
        if (null != renderer)
            return renderer.readFrame(outputBuffer, timestampUs, lastIndex);
        return 0;
    }

    public final synchronized void sendFrame(byte[] buffer) {
        if (null != renderer)
            renderer.copyFrame(buffer);
    }

    public final synchronized boolean prepareSeek(long timestampUs) {
        if (null != renderer)
            return renderer.hasFrameAt(timestampUs);
        return false;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * @param toTime 指定的帧时间戳
     */
    public final synchronized boolean hasFrameAt(long toTime) {
        if (null != renderer)
            return renderer.canReadAfter(toTime);
        return false;
    }

    public final synchronized boolean isReady() {
        return null != renderer && renderer.hasFrame();
    }

    /**
     * 打开资源.
     *
     * @return
     */
    public final boolean openSource() {

        currentTimestamp = com.lansosdk.LanSongAe.decoder.FrameDecoder.open(sourcePath);
        return (currentTimestamp != 0);
    }

    public final void startDecoding() {
        // Starts at most one decoding thread, and openSource must have succeeded first because
        // decodeLoop uses the value it stored.
        if ((!running.get()) && (!finished.get())) {
            running.set(true);
            new Thread(this).start();
        }
    }

    public final boolean isReleased() {
        return released.get();
    }

    public final void release() {
        // While decoding runs, the loop itself finishes the cache after running is cleared;
        // otherwise the cache is finished here and the reference kept.
        if (running.get()) {
            running.set(false);
            waitForDone();
        } else {
            if (renderer != null) {
                renderer.finish();
            }
        }
        released.set(true);
        frameBuffer = null;
    }


    @Override
    public final void run() {
        try {
            decodeLoop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
