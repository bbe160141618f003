/*
 * Stores fixed-size video frames in temporary files and reads them back by timestamp. writeSlice
 * appends each frame to the current file and records a CacheEntry with its path, timestamp and the
 * list index where that file began. It starts a new file once more than 500 MiB has gone into the
 * current one. readSlice maps a timestamp to an entry and reads the frame at its position inside
 * that file. scheduleCleanup deletes the files on a background task.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FrameWriter {

    ArrayList segments;

    private AtomicBoolean dirtyFlag;

    private long lastTime;

    private int width;
    private int height;

    private long bytesWritten;
    private String path;
    private int segmentBase;
    private SegmentWriter segmentWriter;

    public FrameWriter(int width, int height) {
        this.lastTime = -1;
        this.segments = new ArrayList();
        this.dirtyFlag = new AtomicBoolean(false);
        this.firstFlag = true;
        this.width = width;
        this.height = height;
        path = FileUtils2.newTempFilePath();
        segmentWriter = new SegmentWriter(path);
    }

    private boolean firstFlag;

    // Reads the frame at the specified timestamp.
    // If the timestamp is later than the last frame, it returns the last frame.
    // If the timestamp is earlier than the first frame, it returns the first frame.
    public synchronized int readSlice(byte[] buffer, long timestamp,
                                      int previousIndex) {

        if (timestamp >= lastTime) {

            CacheEntry lastSliceInfo = (CacheEntry) segments
                    .get(segments.size() - 1);

            // Position of the last frame inside its own file: the list index minus the index where
            // that file started.
            int segmentIndex = segments.size() - 1 - lastSliceInfo.segmentStart;

            EncodeUtil.indexOfBytesInRange(lastSliceInfo.path, buffer,
                    segmentIndex, width, height);
            return segments.size() - 1;
        } else if (timestamp < 0) {
            CacheEntry firstSliceInfo = (CacheEntry) segments.get(0);

            // The first entry's file starts at index 0, so this reads that file's first frame.
            int segmentIndex = firstSliceInfo.segmentStart;

            EncodeUtil.indexOfBytesInRange(firstSliceInfo.path, buffer,
                    segmentIndex, width, height);
            return 0;
        }

        // Find the frame for the requested timestamp using linear search.
        int segmentIndex = 0;
        // Counting entries strictly earlier than t picks the first frame at or after t. For times
        // 0, 40, 80, t = 50 gives index 2 and t = 40 gives index 1.
        for (int i = 0; i < segments.size(); i++) {
            CacheEntry sliceInfo = (CacheEntry) segments.get(i);
            if (sliceInfo.timestamp < timestamp) {
                segmentIndex++;
            } else {
                break;
            }
        }
        // firstFlag forces the first lookup to read even when the caller's previous index already
        // matches.
        if (previousIndex == segmentIndex && !firstFlag) {
            return previousIndex;
        }
        if (segmentIndex < segments.size()) {

            CacheEntry sliceInfo = (CacheEntry) segments.get(segmentIndex);
            int localIndex = segmentIndex - sliceInfo.segmentStart;

            EncodeUtil.indexOfBytesInRange(sliceInfo.path, buffer, localIndex,
                    width, height);

            firstFlag = false;
            return segmentIndex;
        } else {
            LSOLog.e("save ff28  slice is error  2045");
            return previousIndex;
        }
    }

    // Stores the frame slice from given source buffer.
    public void writeSlice(byte[] data, long timeStamp) {
        if (data == null || data.length <= 0) {
            return;
        }

        // For example, with 1,382,400-byte frames the file rolls over after 380 writes, and the
        // next entry records segmentBase 380.
        if (bytesWritten > 500 * 1024 * 1024) {
            segmentWriter.close();
            path = FileUtils2.newTempFilePath();
            segmentWriter = new SegmentWriter(path);
            bytesWritten = 0;
            segmentBase = segments.size();
        }
        lastTime = timeStamp;
        segmentWriter.write(data);
        CacheEntry entry = new CacheEntry(path, timeStamp, segmentBase);
        bytesWritten += data.length;
        segments.add(entry);
        // Set on every write; scheduleCleanup does nothing until at least one frame has been
        // written.
        dirtyFlag.set(true);
    }

    protected boolean allSlicesExist() {
        for (int i = 0; i < segments.size(); i++) {
            if (!FileUtils2.fileExist(((CacheEntry) segments.get(i)).path)) {
                return false;
            }
        }
        return true;
    }

    public void release() {
        if (segmentWriter != null) {
            segmentWriter.close();
            segmentWriter = null;
        }
    }


    public void scheduleCleanup() {
        if (dirtyFlag.get()) {
            TaskExecutor.getInstance().execute(
                    new SliceCleanTask(FrameWriter.this));
        }
    }


}
