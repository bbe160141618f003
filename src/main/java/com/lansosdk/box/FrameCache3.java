/*
 * Caches NV21 frames from a producer so they can be read back by timestamp. pushFrame keeps the
 * first frame aside and queues each frame in a ring buffer. The writer loop in run() moves queued
 * frames into ten memory slots. Once those are full, it appends frames to temporary files,
 * starting a new file after more than 500 MiB, and records a CacheEntry for each frame. readFrame
 * serves memory or disk frames by time. finish or requestStop end the writer, and the files are
 * then deleted on a background task.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 帧缓存
 */
public final class FrameCache3 implements Runnable {


    /**
     * stopRequested lets the writer exit once the ring buffer is empty. finishing makes it exit at
     * once and also ends the waits in readFrame and pushFrame.
     */
    private AtomicBoolean stopRequested = new AtomicBoolean(false);
    private AtomicBoolean writerDone = new AtomicBoolean(false);
    private AtomicBoolean finishing = new AtomicBoolean(false);
    /**
     * Set once the first pushed frame is in tempBuffer; getBitmap, copyFrame and fillFromTemp all
     * read that frame.
     */
    private AtomicBoolean hasFirstFrame = new AtomicBoolean(false);

    private SegmentWriter segmentWriter;
    private FrameRingBuffer ringBuffer;

    private ArrayList frameBuffers;
    /**
     * Number of memory slots filled, from 0 to 10; slots fill in arrival order and are never
     * reused.
     */
    private int filledCount;

    private int frameSize;
    private byte[] tempBuffer;
    private int rotation = 0;
    private long lastTimestamp;

    private int width;
    private int height;

    private long bytesWritten;
    private String currentPath;
    private int segmentStart;
    /**
     * Timestamp of the newest frame written to disk. It stays -1 until the first frame spills past
     * the memory slots, so until then readFrame copies nothing for non-negative times and
     * hasFrameAt is false for them.
     */
    private long lastWrittenTime;

    private Bitmap cachedBitmap = null;

    ArrayList segments;

    public FrameCache3(int width, int height,int rotation) {
        frameBuffers = new ArrayList();
        lastWrittenTime = -1;
        segments = new ArrayList();

        this.width = width;
        this.height = height;
        // NV21 size; for example, 1280 x 720 gives 1,382,400 bytes per frame.
        this.frameSize = width * height * 3 / 2;
        this.rotation=rotation;

        ringBuffer = new FrameRingBuffer(frameSize, 10);
        tempBuffer = EncodeUtil.allocByteArray(frameSize);

        for (int i = 0; i < 10; i++) {
            frameBuffers.add(new FrameSlot(i, new byte[frameSize]));
        }

        currentPath = FileUtils2.newTempFilePath();

        segmentWriter = new SegmentWriter(currentPath);
    }

    private void fillFromTemp(byte[] outBuffer) {
        // Waits in 5 ms steps only while the first frame is missing and started is set, then
        // copies whatever tempBuffer holds.
        while (!hasFirstFrame.get() && started.get()) {
            EncodeUtil.sleepMillis(5);
        }
        EncodeUtil.safeArrayCopy(tempBuffer, 0, outBuffer, 0, outBuffer.length);
    }

    /**
     * 在后台线程中删除缓存文件.
     */
    private void scheduleCleanup() {
        TaskExecutor.getInstance().execute(new FrameCleanTask(this));
    }

    private void runWriter() {
        // Polls every 2 ms when idle. With stopRequested set and nothing left to read, the loop
        // ends; finishing ends it even with frames still queued.
        while (!finishing.get()) {
            if (ringBuffer.canRead()) {
                FrameSlot slot = ringBuffer.readSlot();
                synchronized (bufferLock) {
                    if (filledCount < frameBuffers.size()) {
                        FrameSlot target = (FrameSlot) frameBuffers.get(filledCount);
                        EncodeUtil.safeArrayCopy(slot.data, 0, target.data, 0, frameSize);
                        target.timestamp = slot.timestamp;
                        lastTimestamp = slot.timestamp;
                        filledCount++;
                    } else {
                        // 524288000 is 500 x 1024 x 1024 bytes. For example, with 1,382,400-byte
                        // frames the 381st disk frame opens a new file and records segmentStart
                        // 380.
                        if (bytesWritten > 524288000L) {
                            segmentWriter.close();
                            currentPath = FileUtils2.newTempFilePath();
                            segmentWriter = new SegmentWriter(currentPath);
                            bytesWritten = 0;
                            segmentStart = segments.size();
                        }
                        lastWrittenTime = slot.timestamp;
                        segmentWriter.write(slot.data);
                        CacheEntry entry = new CacheEntry(currentPath, slot.timestamp, segmentStart);
                        bytesWritten += slot.data.length;
                        segments.add(entry);
                    }
                }
                // The ring slot is freed only after its data has been copied or written out.
                ringBuffer.releaseSlot();
            } else if (!stopRequested.get()) {
                EncodeUtil.sleepMillis(2);
            } else {
                break;
            }
        }

        if (stopRequested.get() && ringBuffer != null) {
            ringBuffer.clear();
            ringBuffer = null;
        }
        // Cleanup is scheduled here when finish came first; finish schedules it itself if the
        // writer had already ended.
        if (finishing.get()) {
            scheduleCleanup();
        }
        writerDone.set(true);
        if (segmentWriter != null) {
            segmentWriter.close();
            segmentWriter = null;
        }
        synchronized (lock) {
            finished = true;
            lock.notify();
        }
    }

    /**
     * Times after lastWrittenTime return lastFrameIndex without touching outBuffer. A frame from
     * disk returns its index in the disk list.
     */
    public synchronized int readFrame(byte[] outBuffer, long timestamp, int lastFrameIndex) {
        if (finishing.get()) {
            return lastFrameIndex;
        }
        if (timestamp <= lastWrittenTime) {
            synchronized (bufferLock) {
                // Times up to the newest memory frame are served from the slots, and later times
                // from the disk entries.
                if (timestamp <= lastTimestamp) {
                    // Counts frames with timestamp <= t, so it picks the last frame at or before t.
                    // Example: for memory times 0, 40, 80 and t = 50, idx is 1, the frame at 40.
                    int idx = -1;
                    for (int i = 0; i < frameBuffers.size(); i++) {
                        if (((FrameSlot) frameBuffers.get(i)).timestamp <= timestamp) {
                            idx++;
                        } else {
                            break;
                        }
                    }
                    // A time before the first frame takes the first frame.
                    if (idx < 0) {
                        idx = 0;
                    }
                    if (lastFrameIndex == idx) {
                        return lastFrameIndex;
                    }
                    if (idx < frameBuffers.size() && idx < filledCount) {
                        EncodeUtil.safeArrayCopy(((FrameSlot) frameBuffers.get(idx)).data, 0, outBuffer, 0, outBuffer.length);
                        return idx;
                    }
                } else {
                    int idx = -1;
                    for (int i = 0; i < segments.size(); i++) {
                        if (((CacheEntry) segments.get(i)).timestamp <= timestamp) {
                            idx++;
                        } else {
                            break;
                        }
                    }
                    // A time before the first disk frame takes the first disk frame.
                    if (idx < 0) {
                        idx = 0;
                    }
                    if (lastFrameIndex == idx) {
                        return lastFrameIndex;
                    }
                    if (idx < segments.size()) {
                        CacheEntry entry = (CacheEntry) segments.get(idx);
                        // The frame's position inside its own file is the entry index minus the
                        // index where that file began.
                        int localIdx = idx - entry.segmentStart;
                        EncodeUtil.indexOfBytesInRange(entry.path, outBuffer, localIdx, width, height);
                        return idx;
                    }
                }
                // Reached when the chosen index has no data; the first frame is copied, but the
                // caller's lastFrameIndex is returned.
                fillFromTemp(outBuffer);
                return lastFrameIndex;
            }
        }
        return lastFrameIndex;
    }

    public synchronized void copyFrame(byte[] outBuffer) {
        EncodeUtil.safeArrayCopy(tempBuffer, 0, outBuffer, 0, outBuffer.length);
    }

    public void pushFrame(byte[] data, long timestamp) {
        if (!hasFirstFrame.get()) {
            EncodeUtil.safeArrayCopy(data, 0, tempBuffer, 0, tempBuffer.length);
            hasFirstFrame.set(true);
        }
        // Waits in 10 ms steps for room in the ring buffer. finishing ends the wait, and the frame
        // is then dropped if there is still no room.
        while (!ringBuffer.canWrite() && !finishing.get()) {
            EncodeUtil.sleepMillis(10);
        }
        if (ringBuffer.canWrite()) {
            ringBuffer.writeFrameWithFlag(data, timestamp, 0);
        }
    }

    public synchronized boolean hasFrame() {
        return hasFirstFrame.get();
    }

    public synchronized boolean hasFrameAt(long timestamp) {
        if (finishing.get()) {
            return false;
        }
        synchronized (bufferLock) {
            return timestamp <= lastWrittenTime;
        }
    }

    private void convertNV21ToARGB() {
        byte[] pixels = new byte[width * height << 2];
        com.lansosdk.LanSongAe.util.YuvUtil.nv21ToRgba(tempBuffer, width, pixels, width << 2, width, height);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        EncodeUtil.copyBytesToBitmap(pixels, bmp);
        // A positive rotation is applied through a Matrix, and the unrotated bitmap is recycled.
        if (rotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            bmp.recycle();
            cachedBitmap = rotated;
        } else {
            cachedBitmap = bmp;
        }
    }

    public Bitmap getBitmap() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            return cachedBitmap;
        }
        // Like fillFromTemp, this waits only while started is set, and it returns null when no
        // frame has arrived.
        while (!hasFirstFrame.get() && started.get()) {
            EncodeUtil.sleepMillis(5);
        }
        if (hasFirstFrame.get()) {
            convertNV21ToARGB();
            return cachedBitmap;
        }
        return null;
    }

    private Object bufferLock = new Object();
    private final Object lock = new Object();
    private AtomicBoolean started = new AtomicBoolean(false);
    private volatile boolean finished = false;

    public synchronized boolean canReadAfter(long timestamp) {
        // True only after the writer has ended and the time is later than every disk frame.
        return writerDone.get() && timestamp > lastWrittenTime;
    }

    public void requestStop() {
        stopRequested.set(true);
    }

    public void finish() {
        // An ended writer will not schedule cleanup, so finish does it here before setting
        // finishing.
        if (writerDone.get()) {
            scheduleCleanup();
        }
        finishing.set(true);
    }

    @Override
    public void run() {
        try {
            runWriter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
