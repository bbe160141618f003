/*
 * Decodes a main and an alpha video together on a background thread into frames of width × height
 * × 4 bytes. The first ten frames are kept in preallocated memory buffers and every later one is
 * spilled to a temp file. start launches run, which calls decodeLoop, while readers on other
 * threads fetch frames by index or timestamp; all access to both stores is serialized on diskLock.
 * Decoding ends when stop clears started, when fox4 returns true, or when a timestamp keeps
 * repeating. Spilled files are removed by a CacheCleanTask scheduled from stop, decodeLoop or
 * finalize.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.decoder.FrameDecoder;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FrameCache implements Runnable {
    private int width;
    private int height;
    private String sourcePath;
    private String secondPath;
    private byte[] scratch;
    /**
     * Frames beyond the first ten, in decode order, each with a temp file path and a timestamp;
     * package-visible so CacheCleanTask can reach the files.
     */
    List diskFrames;
    private AtomicBoolean started;
    private AtomicBoolean finished;
    private long frameIntervalUs;
    private long lastReturnedUs;
    private ArrayList memoryFrames;
    private boolean hasFrame;
    /**
     * Number of memory buffers filled so far, from 0 to 10; index reads below this number come
     * from memory.
     */
    private int memoryCount;
    /**
     * Timestamp of the newest disk frame, the upper bound that readFrameAtTime accepts.
     */
    private long lastCachedUs;
    Object diskLock;
    /**
     * Timestamp of the newest memory frame, i.e. the last of the first ten; targets at or below it
     * are looked up in memory.
     */
    private long firstCachedUs;
    private final Object waitLock;
    private volatile boolean ready;
    private AtomicBoolean primed;
    private long lastFrameUs;
    private int repeatCount;


    /**
     * All ten memory buffers are allocated up front at width × height × 4 bytes each, e.g. 720 ×
     * 1280 gives 3,686,400 bytes per buffer and 36,864,000 bytes in total.
     */
    public FrameCache(String mainPath, String alphaPath,  int pw, int ph, long intervalUs) {
        this.lastReturnedUs = 0L;
        this.started = new AtomicBoolean(false);
        this.finished = new AtomicBoolean(false);
        this.memoryFrames = new ArrayList();
        this.diskFrames = new ArrayList();
        this.diskLock = new Object();
        this.hasFrame = false;
        this.waitLock = new Object();
        this.ready = false;
        this.primed = new AtomicBoolean(false);
        this.lastFrameUs = 0L;
        this.repeatCount = 0;
        this.width = pw;
        this.height = ph;
        this.sourcePath = mainPath;
        this.secondPath = alphaPath;
        this.started.set(false);
        this.frameIntervalUs = intervalUs;

        int i;
        for(i = 0; i < 10; ++i) {
            FrameData2 f = new FrameData2(ByteBuffer.allocate(this.height * this.width << 2));
            this.memoryFrames.add(f);
        }

        this.memoryCount = 0;

    }

    /**
     * Decodes one frame into scratch; a negative timestamp stores nothing. The first ten frames
     * fill memory buffers and later ones go to new temp files, all under diskLock so readers see
     * either the old or the new state of a store.
     */
    private void cacheFrame(long sourceHandle ,long secondHandle) {
        long frTimeUs = FrameDecoder.readMaskedFrame(sourceHandle, secondHandle ,this.scratch);
        if (frTimeUs >= 0L) {
            synchronized(this.diskLock) {
                if (this.memoryCount < 10 && this.memoryFrames != null) {
                    FrameData2 f = (FrameData2)this.memoryFrames.get(this.memoryCount);
                    f.timeUs = frTimeUs;
                    EncodeUtil.safeArrayCopy(this.scratch, 0, f.buffer.array(), 0, this.width * this.height << 2);
                    ++this.memoryCount;
                    this.firstCachedUs = frTimeUs;
                } else {
                    String path = FileUtils2.newTempFilePath();
                    EncodeUtil.applyBytes(path, this.scratch);
                    this.diskFrames.add(new FrameData2(path, frTimeUs));
                    this.lastCachedUs = frTimeUs;
                }
            }
        }

        // A positive timestamp equal to the previous one increments repeatCount, and at 2 the
        // source counts as finished, e.g. times 400, 400, 400 end decoding on the third read. The
        // repeated frames are still stored above. A different timestamp, including zero or a
        // negative one, resets the count.
        if (frTimeUs > 0L && frTimeUs == this.lastFrameUs) {
            ++this.repeatCount;
            if (this.repeatCount >= 2) {
                this.finished.set(true);
                return;
            }
        } else {
            this.repeatCount = 0;
            this.lastFrameUs = frTimeUs;
        }

    }

    /**
     * Fills dest with the file's bytes; returns false if the file is missing or reading throws.
     */
    private static boolean readFileInto(String path, byte[] dest) {
        if (FileUtils2.fileExist(path)) {
            try {
                InputStream s = new BufferedInputStream(new FileInputStream(path));
                s.read(dest);
                s.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The handles fox1 returns for both paths are used by every cacheFrame call and passed to fox3
     * once the loop ends.
     */
    private void decodeLoop() {
        long sourceHandle=LayerShader.fox1(this.sourcePath);
        long secondHandle=LayerShader.fox1(this.secondPath);

        // One scratch frame is reused for every decode and has the same size as each memory
        // buffer.
        this.scratch = new byte[this.width * this.height << 2];

        int i;
        // The first ten decodes run regardless of started, then waitLock is signaled so a waiter
        // can proceed with memory primed.
        for(i = 0; i < 10; ++i) {
            this.cacheFrame(sourceHandle,secondHandle);
            this.primed.set(true);
        }

        synchronized(this.waitLock) {
            this.ready = true;
            this.waitLock.notify();
        }

        while(this.started.get() && !LayerShader.fox4(sourceHandle) && !this.finished.get()) {
            this.cacheFrame(sourceHandle, secondHandle);
        }

        LayerShader.fox3(sourceHandle);
        LayerShader.fox3(secondHandle);


        this.finished.set(true);
        // If stop came first, cleanup is scheduled here. Otherwise started is cleared below, so a
        // later stop() finds it unset and schedules the cleanup itself.
        if (!this.started.get()) {
            this.scheduleDiskCleanup();
        }

        this.started.set(false);
        // ready is signaled again at the end, so anyone waiting on waitLock also wakes on
        // completion.
        synchronized(this.waitLock) {
            this.ready = true;
            this.waitLock.notify();
        }
    }

    private void scheduleDiskCleanup() {
        if (this.diskFrames != null) {
            TaskExecutor.getInstance().execute(new CacheCleanTask(this));
        }

    }

    public final long getLastReturnedUs() {
        return this.lastReturnedUs;
    }

    /**
     * True only once decoding has finished and idx is at least the number of disk frames.
     */
    public final boolean isIndexPastEnd(int idx) {
        return this.finished.get() && this.diskFrames != null && idx >= this.diskFrames.size();
    }

    /**
     * Indexes run across memory first, then disk: with ten memory frames, idx 13 reads disk entry
     * 3. lastReturnedUs is updated only by disk reads. If neither store holds idx and nothing has
     * been returned yet, the first memory buffer is copied so the first call still yields data;
     * after any successful read, a miss returns false.
     */
    public final boolean readFrameByIndex(int idx, byte[] dest) {
        synchronized(this.diskLock) {
            FrameData2 df;
            if (idx < this.memoryCount && idx < this.memoryFrames.size()) {
                df = (FrameData2)this.memoryFrames.get(idx);
                EncodeUtil.safeArrayCopy(df.buffer.array(), 0, dest, 0, this.width * this.height << 2);
                this.hasFrame = true;
                return true;
            }
            if (this.diskFrames.size() > 0 && idx < this.diskFrames.size() + this.memoryCount) {
                int diskIdx = idx - this.memoryCount;
                String path = null;
                if (this.diskFrames != null && this.diskFrames.size() > diskIdx) {
                    FrameData2 diskFrame = (FrameData2)this.diskFrames.get(diskIdx);
                    this.lastReturnedUs = diskFrame.timeUs;
                    path = diskFrame.filePath;
                }

                if (path != null) {
                    try {
                        InputStream s = new BufferedInputStream(new FileInputStream(path));
                        s.read(dest);
                        s.close();
                        this.hasFrame = true;
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!this.hasFrame) {
                while(!this.isIndexPastEnd(idx) && !this.finished.get()) {
                    EncodeUtil.sleepMillis(1);
                    if (this.memoryFrames.size() > 0) {
                        break;
                    }
                }

                df = (FrameData2)this.memoryFrames.get(0);
                EncodeUtil.safeArrayCopy(df.buffer.array(), 0, dest, 0, this.width * this.height << 2);
                this.hasFrame = true;
                return true;
            }
            return false;
        }
    }

    /**
     * Chooses the store by range: at or below firstCachedUs from memory, up to lastCachedUs from
     * disk, and beyond that it logs and returns false. Within a store it returns the frame whose
     * time equals targetUs, or the earlier of the two around it, e.g. times 0, 40000 and 80000
     * with target 50000 yield the 40000 frame.
     */
    public final boolean readFrameAtTime(long targetUs, byte[] dest) {
        synchronized(this.diskLock) {
            FrameData2 fn;
            if (targetUs <= this.firstCachedUs) {
                ArrayList mem = this.memoryFrames;

                for(int i = 0; i < mem.size() - 1; ++i) {
                    FrameData2 frame = (FrameData2)mem.get(i);
                    fn = (FrameData2)mem.get(i + 1);
                    if (targetUs == frame.timeUs) {
                        EncodeUtil.safeArrayCopy(frame.buffer.array(), 0, dest, 0, this.width * this.height << 2);
                        return true;
                    }

                    if (targetUs > frame.timeUs && targetUs < fn.timeUs) {
                        EncodeUtil.safeArrayCopy(frame.buffer.array(), 0, dest, 0, this.width * this.height << 2);
                        return true;
                    }

                    if (targetUs == fn.timeUs) {
                        EncodeUtil.safeArrayCopy(fn.buffer.array(), 0, dest, 0, this.width * this.height << 2);
                        return true;
                    }
                }
            } else if (targetUs <= this.lastCachedUs) {
                FrameData2 first = (FrameData2)this.diskFrames.get(0);
                // Targets past the memory range but before the first disk frame get the first disk
                // frame.
                if (targetUs <= first.timeUs) {
                    return readFileInto(first.filePath, dest);
                }

                for(int j = 0; j < this.diskFrames.size() - 1; ++j) {
                    fn = (FrameData2)this.diskFrames.get(j);
                    FrameData2 nextFrame = (FrameData2)this.diskFrames.get(j + 1);
                    if (targetUs == fn.timeUs) {
                        return readFileInto(fn.filePath, dest);
                    }

                    if (targetUs > fn.timeUs && targetUs < nextFrame.timeUs) {
                        return readFileInto(fn.filePath, dest);
                    }

                    if (targetUs == nextFrame.timeUs) {
                        return readFileInto(nextFrame.filePath, dest);
                    }
                }
            } else {
                LSOLog.w("get frame out of exist. timeUs :" + targetUs);
            }

            return false;
        }
    }

    /**
     * Launches a thread only when not started, and clears finished so the loop condition and
     * isIndexPastEnd start fresh.
     */
    public final void start() {
        if (!this.started.get()) {
            this.started.set(true);
            this.finished.set(false);
            (new Thread(this)).start();
        }

    }

    public final boolean isPrimed() {
        return this.primed.get();
    }

    /**
     * Only clears started, and the decode thread notices at its next loop check. Cleanup is
     * scheduled here only when started is already false, meaning the cache was never started or
     * decodeLoop has already ended.
     */
    public final void stop() {
        if (!this.started.get()) {
            this.scheduleDiskCleanup();
        }

        this.started.set(false);
    }

    /**
     * On collection, stops and schedules the disk cleanup, so spilled files are queued for
     * deletion even without an explicit stop.
     */
    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        this.stop();
        this.scheduleDiskCleanup();
    }

    @Override
    public final void run() {
        try {
            this.decodeLoop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
