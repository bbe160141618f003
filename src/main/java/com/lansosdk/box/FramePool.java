/*
 * Decodes a video's YUV frames on a separate thread into a small queue that other threads drain
 * with takeFrame. start launches the thread and blocks up to 2 s until the first frame is queued.
 * Each frame then goes through optional rotation, crop and resize before it is queued, and chosen
 * frames also go to a bitmap converter as thumbnails. The decode thread and its consumers share
 * the queue under frameLock and coordinate through the running flag. release clears that flag and
 * waits for the thread to wake it.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import com.lansosdk.LanSongAe.util.YuvUtil;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 在线程中解码视频的每一帧, 存入一个队列, 然后由其他线程取出。
 * <p>
 * 本类最主要的目的是完成：缩放，裁剪， 旋转的宽高修改<BR>
 * <p>
 * 这里只处理YUV数据。
 */
public final class FramePool implements Runnable {
    /**
     * Guards frameQueue between the decode thread's offer and takeFrame's poll.
     */
    private Object frameLock = new Object();
    /**
     * Queue of DecodedFrame objects; the decode loop sleeps while it holds 5 or more.
     */
    private Queue frameQueue;

    private int width;
    private int height;
    private AtomicBoolean running = new AtomicBoolean(false);
    private VideoFrameReader decoder;

    /**
     * Working buffers, each allocated once on first use at w*h*3/2 bytes (4:2:0 YUV: a full luma
     * plane plus two quarter-size chroma planes) and reused for every later frame.
     */
    private byte[] frameBuffer = null;
    private byte[] convertBuffer = null;
    private byte[] scaledBuffer = null;
    private byte[] rotatedBuffer = null;

    private byte[] sizedBuffer = null;
    private byte[] finalBuffer = null;   //最后转换后,填充到这个

    private int scaleWidth;
    private int scaleHeight;
    private int cropX = 0;
    private int cropY = 0;
    public boolean rotateEnabled = true; //是否需要旋转画面, 默认旋转.
    private float rotateAngle = 0.0f;       //视频的旋转角度.

    /**
     * -1 means no final resize; setOutputSize accepts only a positive pair.
     */
    private int outWidth = -1;//如果设置了这个值,最后会缩放出这个宽度的画面
    private int outHeight = -1;

    //以下是生成Bitmap使用:
    private int sliceCount = 0;        //多少个
    private long durationUs;
    private long sliceDurationUs = 0;
    /**
     * Index of the next thumbnail to capture; its target time is sliceIndex*sliceDurationUs.
     */
    private long sliceIndex = 0;    //当前采样的是第几个.
    private float sliceScale = 1.0f; //当前采样的缩放系数
    private byte[] rgbaBuffer;

    private BitmapFrameReader frameConverter;
    private BoxMediaInfo mediaInfo;
    private boolean lastFrameFlag;
    private boolean endFlag;
    private boolean cancelled;
    private long lastTimestamp = 0;

    /**
     * One frame period in microseconds, used as the tolerance when matching a decoded timestamp to
     * a slice time.
     */
    private long frameIntervalUs;

    private final Object stateLock = new Object();
    /**
     * Set by the decode thread after the first frame is queued, or after a cancelled loop ends;
     * start and release read it after waking.
     */
    private volatile boolean previewReady = false;    //标记第一个画面是否已经准备好.

    /**
     * Reads size, rotation and duration from the media info and opens the reader; a null info
     * throws IOException. For example, a vDuration of 2.5 s gives a durationUs of 2,500,000.
     */
    public FramePool(BoxMediaInfo mInfo) throws IOException {
        if (mInfo == null) {
            throw new IOException("input error 40081");
        }
        this.mediaInfo = mInfo;
        this.width = mInfo.vWidth;
        this.height = mInfo.vHeight;
        this.frameQueue = new LinkedList();
        this.endFlag = false;

        this.running.set(false);

        rotateAngle = mediaInfo.vRotateAngle;//获取这个视频的旋转角度

        durationUs = (long) (mediaInfo.vDuration * 1000000.0f);

        decoder = new VideoFrameReader(mediaInfo.filePath);
    }

    /**
     * 最多等待2秒钟.
     *
     * @return 是否已经准备好
     */
    private boolean waitForPreview() {
        // Resets the flag, then waits up to 2000 ms on stateLock. It returns true only if the
        // decode thread set the flag within that time; an interrupt is logged and the current flag
        // is returned.
        synchronized (stateLock) {
            previewReady = false;
            try {
                stateLock.wait(2000); //最多等待2秒钟.
            } catch (InterruptedException ie) {
                LSOLog.e("wait startPreview time out .... wait(2000)");
            }
        }
        return previewReady;
    }

    /**
     * Runs copy, rotate, crop, resize and copy out, in that order, with tempWidth/tempHeight
     * tracking the current size. A null buffer queues a data-less marker at the source size. An
     * OutOfMemoryError in the later stages drops only this frame.
     */
    private void pushFrame(long usec, byte[] buffer, boolean isLastFrame) {
        byte[] fdata;
        DecodedFrame frame;
        if (buffer != null) {
            int tempWidth = width;
            int tempHeight = height;
            int rotate = (int) rotateAngle;

            boolean needConvert = false;
            byte[] tempBuffer = buffer;
            // When any stage is enabled, the frame first goes through copyPlane into
            // convertBuffer, and the stages work from that buffer rather than from the decoder's
            // frameBuffer.
            if (this.rotateEnabled || ((this.scaleHeight > 0 && this.scaleWidth > 0) || (this.outHeight > 0 && this.outWidth > 0))) {
                if (convertBuffer == null) {
                    convertBuffer = new byte[(tempWidth * tempHeight * 3) / 2];
                }
                needConvert = true;
                YuvUtil.copyPlane(buffer, tempWidth, convertBuffer, tempWidth, tempWidth, tempHeight);
                tempBuffer = convertBuffer;
            }

            // 如果设置旋转画面。
            if (this.rotateEnabled) {
                if (rotatedBuffer == null) {
                    rotatedBuffer = new byte[(tempWidth * tempHeight * 3) / 2];
                }
                // 90 and 270 swap the size, so 1920x1080 becomes 1080x1920; 180 keeps it; any
                // other angle leaves the frame as it is.
                if (rotateAngle == 90f) {
                    YuvUtil.rotate90(tempBuffer, rotatedBuffer, tempWidth, tempHeight);
                    tempBuffer = rotatedBuffer;
                    tempWidth = height;
                    tempHeight = width;
                } else if (rotateAngle == 180f) {
                    YuvUtil.rotate180(tempBuffer, rotatedBuffer, tempWidth, tempHeight);
                    tempBuffer = rotatedBuffer;
                } else if (rotateAngle == 270f) {
                    YuvUtil.rotate270(tempBuffer, rotatedBuffer, tempWidth, tempHeight);
                    tempBuffer = rotatedBuffer;
                    tempWidth = height;
                    tempHeight = width;
                }
                // Rotation is already applied here, so the thumbnail converter is given angle 0
                // and does not rotate again.
                rotate = 0;
            }

            // Cuts a scaleWidth x scaleHeight window at (cropX, cropY) from the current, possibly
            // rotated, frame.
            if (scaleHeight > 0 && scaleWidth > 0) {
                if (scaledBuffer == null) {
                    scaledBuffer = new byte[(scaleWidth * scaleHeight * 3) / 2];
                }
                YuvUtil.crop(tempBuffer, tempWidth, tempHeight, scaledBuffer, cropX, cropY, scaleWidth, scaleHeight);
                tempBuffer = scaledBuffer;
                tempWidth = scaleWidth;
                tempHeight = scaleHeight;
            }

            // Resizes to outWidth x outHeight from whatever size rotation or crop left.
            if (outHeight > 0 && outWidth > 0) {
                if (sizedBuffer == null) {
                    sizedBuffer = new byte[(outHeight * outWidth * 3) / 2];
                }
                YuvUtil.scale(tempBuffer, sizedBuffer, tempWidth, tempHeight, outWidth, outHeight);
                tempBuffer = sizedBuffer;
                tempWidth = outWidth;
                tempHeight = outHeight;
            }
            try {
                if (needConvert) {
                    // finalBuffer is sized once, from the dimensions at its first allocation.
                    if (finalBuffer == null) {
                        finalBuffer = new byte[(tempWidth * tempHeight * 3) / 2];
                    }
                    YuvUtil.copyPlane(tempBuffer, tempWidth, finalBuffer, tempWidth, tempWidth, tempHeight);
                    fdata = finalBuffer;
                } else {
                    fdata = tempBuffer;
                }

                frame = new DecodedFrame(usec, fdata, tempWidth, tempHeight, isLastFrame);

                // Slice 0 (time 0) takes the first frame that reaches here. Each later slice takes
                // the first frame within one frame period of its target time; a matching frame
                // advances sliceIndex.
                if (sliceCount > 0 && sliceIndex < sliceCount) {
                    long time = sliceIndex * sliceDurationUs;
                    if (time == 0 || EncodeUtil.absLong(time - usec) < frameIntervalUs) {
                        if (rgbaBuffer == null) {
                            int bufferCapKy = tempWidth * tempHeight;
                            rgbaBuffer = new byte[bufferCapKy << 2];
                        }
                        if (frameConverter == null) {
                            // The converter is created lazily from the first sampled frame's size
                            // times sliceScale, so 1080x1920 at 0.25 gives 270x480 thumbnails.
                            frameConverter = new BitmapFrameReader(tempWidth, tempHeight);
                            frameConverter.setFrameSize(rotate, (int) (tempWidth * sliceScale), (int) (tempHeight * sliceScale));
                            frameConverter.start();
                        }
                        if (frameConverter != null) {
                            frameConverter.addFrame(fdata);
                        }
                        sliceIndex++;
                    }
                }
                synchronized (frameLock) {
                    frameQueue.offer(frame);
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                LSOLog.e("framePool get memory error. ingore this frame.");
            }
        } else {
            frame = new DecodedFrame(usec, null, width, height, isLastFrame);

            synchronized (frameLock) {
                frameQueue.offer(frame);
            }
        }
    }

    /**
     * Decodes the first frame directly and wakes start, then reads frames until the end of the
     * stream or until running is cleared.
     */
    private void decodeLoop() {
        frameQueue.clear();
        lastFrameFlag = false;
        this.running.set(true); //立刻把running 设置为true

        endFlag = false;
        frameBuffer = EncodeUtil.allocByteArray((width * height * 3) / 2);

        //首先解码第一帧.
        long usec = decoder.decodeFrame(frameBuffer);

        // A negative first timestamp is clamped to 0.
        if (usec < 0) {
            usec = 0;
        }

        this.pushFrame(usec, frameBuffer, false);

        //第一帧已经准备好了,释放锁.
        synchronized (stateLock) {
            // Wakes start(), which is waiting in waitForPreview.
            previewReady = true;
            stateLock.notify();
        }

        while (this.running.get()) {
            usec = decoder.readNextFrame(frameBuffer);

            // -1 at end of stream stops the loop and queues a final null-data frame flagged as
            // last, which consumers see through isLastFrame. Other negative timestamps, and
            // repeats of the previous one, are skipped without queuing.
            if (usec == -1 && decoder.isEndReached()) {
                this.running.set(false);

                endFlag = true;
                pushFrame(usec, null, true);
            } else if (usec < 0 || lastTimestamp == usec) {
            } else {
                lastTimestamp = usec;
                pushFrame(usec, frameBuffer, false);
            }

            //当frameQueue有太多的未处理的Frame时,就需要在这里等待一下.
            while (frameQueue.size() >= 5 && this.running.get()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // After the loop, the reader is released on the decode thread and the converter is
        // finished.
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        this.running.set(false);
        if (frameConverter != null) {
            frameConverter.finish();
        }

        // Only when release cancelled the loop: wakes release, which is waiting in waitForPreview.
        if (cancelled) {
            synchronized (stateLock) {
                previewReady = true;
                stateLock.notify();
            }
        }
    }

    /**
     * Returns the next converted thumbnail, or null if no frame was ever sampled.
     */
    public final Bitmap getBitmap() {
        return frameConverter != null ? frameConverter.pollBitmap() : null;
    }

    /**
     * 在队列中放采样位图.
     *
     * @param slices 多少个位图.
     * @param scale  缩放系数. 画面的w*scale, h*scale缩小.
     */
    public final void setSlices(int slices, float scale) {
        // Non-positive counts are ignored. For example, durationUs 10,000,000 with 5 slices gives
        // targets every 2,000,000 µs (0, 2, 4, 6, 8 s), and 25 fps gives a tolerance of 40,000 µs.
        if (slices > 0) {
            this.sliceCount = slices;
            sliceDurationUs = durationUs / sliceCount;
            frameIntervalUs = (long) ((1000.0f * 1000.0f) / mediaInfo.vFrameRate);
            this.sliceIndex = 0;
            this.sliceScale = scale;
        }
    }

    public final void setOutputSize(int width, int height) {
        if (width > 0 && height > 0) {
            this.outWidth = width;
            this.outHeight = height;
        }
    }

    public final void setCropRect(int x, int y, int width, int height) {
        // Even values keep the crop aligned with the 2x2 chroma blocks of 4:2:0 data.
        this.cropX = EncodeUtil.alignToEven(x);
        this.cropY = EncodeUtil.alignToEven(y);
        this.scaleWidth = EncodeUtil.alignToEven(width);
        this.scaleHeight = EncodeUtil.alignToEven(height);
    }

    public final void seekSlice(long start, long end) {
        // The decode range can change only while no decode thread is running.
        if (!running.get()) {
            decoder.setRange(start, end);
        } else {
            LSOLog.e("error  slice is running...:");
        }
    }

    public final boolean start() {
        // Blocks up to 2 s for the first frame and then returns running, so true means the thread
        // is still decoding at that point.
        if (!running.get()) {
            new Thread(this).start();
            this.waitForPreview(); //等待线程运行起来.
        } else {
            LSOLog.e("startPreview framePool error. is Decodering ...");
        }
        return running.get();
    }

    public final boolean hasFrame() {
        boolean ret;
        ret = frameQueue.size() > 0;
        return ret;
    }

    /**
     * First polls without blocking. If the queue is empty while decoding continues, it sleeps in 1
     * ms steps until a frame arrives or decoding stops, then polls again and may return null. Each
     * returned frame updates isLastFrame.
     */
    public final DecodedFrame takeFrame() {
        synchronized (frameLock) {
            if (frameQueue.size() > 0) {
                DecodedFrame ret = (DecodedFrame) (frameQueue.poll());
                endFlag = ret.isLastFrame;
                lastFrameFlag = ret.isLastFrame;
                return ret;
            }
        }

        if (running.get() == true) {
            while (running.get() && frameQueue.size() == 0) {
                EncodeUtil.sleepMillis(1);
            }
        }

        synchronized (frameLock) {
            final DecodedFrame ret = (DecodedFrame) (frameQueue.poll());
            if (ret != null) {
                endFlag = ret.isLastFrame;
                lastFrameFlag = ret.isLastFrame;
            }
            return ret;
        }
    }

    public final boolean isLastFrame() {
        return lastFrameFlag;
    }

    /**
     * If decoding is running, sets cancelled, clears running and waits up to 2 s for the thread to
     * end. Otherwise it releases the reader directly.
     */
    public final void release() {
        this.frameQueue.clear();    //清空队列.
        if (running.get()) {
            cancelled = true;
            this.running.set(false); //这里设置它为false, 在线程中退出.
            this.waitForPreview();    //主线程等待.
        } else if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        frameBuffer = null;
        scaledBuffer = null;
        rotatedBuffer = null;
        endFlag = true;
        frameQueue = null;
    }

    /**
     * Cancels the thumbnail converter; release does not do this.
     */
    public final void releaseConverter() {
        if (frameConverter != null) {
            frameConverter.cancel();
            frameConverter = null;
        }
    }

    @Override
    public final void run() {
        // If the loop throws, this stops decoding, releases the reader and finishes the converter,
        // as at a normal end.
        try {
            decodeLoop();        //开始解码.
        } catch (Exception e) {
            e.printStackTrace();
            this.running.set(false);
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
            if (frameConverter != null) {
                frameConverter.finish();
            }
        }
    }
}
