/*
 * Decodes a video asset frame by frame and feeds a FrameWriter with frames spaced at least 40 ms
 * apart. It also hands a FrameSink frames spaced at least one second apart, sized from
 * fitSizeKeepRatio against 192×192. decodeSlices runs until the source reports its end or
 * reportProgress returns true, then releases the encoder. The inherited finished flag is set true
 * only for a complete run, and getBitmaps returns results only in that state.
 */
package com.lansosdk.box;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 按时间间隔解码文件, 编码并保存缩略图.
 */
public final class FrameSliceSaver extends SliceTask {

    private byte[] sliceBuffer = null;
    /**
     * A decoded frame is encoded only if its pts is at least this many microseconds after the last
     * encoded one.
     */
    private long sliceIntervalUs = 40 * 1000; // 40ms, 与上次编码的pts间隔小于这个时间则跳过编码.

    private LSOVideoAsset asset;
    private String outputPath;
    private FrameWriter encoder;

    private long lastDecodePtsUs = 0;
    private long lastSavedPtsUs = -1;
    private FrameSink frameSink;
    /**
     * Minimum pts gap between two frames handed to frameSink.
     */
    private long maxSliceUs = 1000 * 1000; // 两次保存图片的最小间隔, 1s.
    private String savedPath;

    /**
     * 创建一帧图片写入和解码器
     * 
     * @param videoAsset
     *            视频.
     * @param savePath
     *            要解码的文件路径.
     */
    public FrameSliceSaver(LSOVideoAsset videoAsset, String savePath) {
        asset = videoAsset;

        int width = asset.mediaInfo.vWidth;
        int height = asset.mediaInfo.vHeight;
        outputPath = savePath;
        encoder = new FrameWriter(width, height);
        // Holds width × height × 3 / 2 bytes. For example, 1280×720 gives 1,382,400 bytes.
        int sizeInBytes = width * height * 3 / 2;
        sliceBuffer = EncodeUtil.allocByteArray(sizeInBytes);

        int rotate = (int) asset.mediaInfo.vRotateAngle;
        ScaledSize ss = EncodeUtil.fitSizeKeepRatio(asset.mediaInfo.getWidth(), asset.mediaInfo.getHeight(),
                192, 192);
        // The sink receives the raw frame size and rotation together with the fitted size computed
        // above.
        frameSink = new FrameSink(width, height, rotate, ss.pointX, ss.pointY);
        savedPath = outputPath;

        setTotalDuration(asset.mediaInfo.getDurationUs());
    }

    /**
     * 写入每一帧
     * 
     * @param buffer
     *            帧数据
     * @param pts
     *            时间戳
     * @param texId
     *            纹理ID
     * @return 编码器返回值, 编码器已释放时为0
     */
    public final synchronized int writeFrame(byte[] buffer, long pts, int texId) {
        int ret = 0;
        if (encoder != null) {
            ret = encoder.readSlice(buffer, pts, texId);
        }
        return ret;
    }

    /**
     * 根据文件路径来进行解码
     */
    protected final void decodeSlices() {
        // A run that already completed is not repeated.
        if (finished.get() == true) {
            return;
        }

        frameSink.start();
        boolean stopped = false;

        // The handle returned by fox1 drives the loop until fox4 returns true or a stop is
        // requested, and is then passed to fox3.
        long filePtr = LayerShader.fox1(savedPath);
        while (LayerShader.fox4(filePtr) == false && stopped == false) {
            long timeUs = com.lansosdk.LanSongAe.decoder.FrameDecoder.readFrame(filePtr, -1, sliceBuffer);

            // Negative timestamps are skipped without stopping the loop.
            if (timeUs >= 0) {
                // lastDecodePtsUs starts at 0, so a first frame at pts 0 fails 0 >= 40000 and is
                // skipped; frames at 40000 and 80000 then pass. Only this branch updates stopped.
                if (lastDecodePtsUs == -1 || timeUs >= (lastDecodePtsUs + sliceIntervalUs)) {
                    stopped = reportProgress(timeUs);

                    encoder.writeSlice(sliceBuffer, timeUs);
                    lastDecodePtsUs = timeUs;
                }
                // lastSavedPtsUs starts at -1, so the first valid frame is saved; later saves need
                // a gap of at least 1000000 µs. After a stop request the sink is released instead.
                if (lastSavedPtsUs == -1 || timeUs >= (lastSavedPtsUs + maxSliceUs)) {
                    if (stopped == false) {
                        frameSink.addFrame(sliceBuffer);
                        lastSavedPtsUs = timeUs;
                    } else {
                        frameSink.release();
                    }
                }
            }
        }
        LayerShader.fox3(filePtr);

        LSOLog.d("save slice ff28 lastDecodePtsUs:" + lastDecodePtsUs);

        // Both branches release the encoder. Only an uninterrupted run sets finished true.
        if (stopped == true) {
            finished.set(false);
            encoder.release();
        } else {
            finished.set(true);
            encoder.release();
        }
    }

    /**
     * 得到最后解码的pts
     * 
     * @return 微秒
     */
    public final long getLastDecodePtsUs() {
        return lastDecodePtsUs;
    }

    /**
     * Returns null until a run has completed, and again after release resets finished.
     */
    public final List getBitmaps() {
        List bitmaps = null;
        if (frameSink != null && finished.get() == true) {
            bitmaps = frameSink.getBitmaps();
        }
        return bitmaps;
    }

    protected final boolean hasEncodedFrames() {
        if (encoder != null) {
            return encoder.allSlicesExist();
        }
        return false;
    }

    /**
     * Clearing finished makes getBitmaps return null from here on, and nulling the encoder makes
     * writeFrame return 0.
     */
    @Override
    public final void release() {
        finished.set(false);
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        released.set(true);
        sliceBuffer = null;
    }

    private AtomicBoolean released = new AtomicBoolean(false);

}
