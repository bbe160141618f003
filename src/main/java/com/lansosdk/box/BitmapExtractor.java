/*
 * Extracts thumbnail bitmaps from frames that a FrameFeeder has buffered. run is meant for its own
 * thread: it creates an offscreen EGL surface and signals frameLock once the context is current.
 * Then, for each frame time, it copies the frame into frameData, feeds it to a RenderLayer, draws
 * it and reads the pixels back into an ARGB_8888 Bitmap. Bitmaps go through ExtractMessageHandler
 * to the looper captured in the constructor, where they reach the ThumbnailReceiver, and a
 * finished message follows unless running was cleared.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 从视频里面抽取图片.
 */
public final class BitmapExtractor implements Runnable {

    private FrameFeeder frameSource;
    private EglSurface glRenderer;

    private int sourceWidth;
    private int sourceHeight;
    private int videoWidth;
    private int videoHeight;
    private int outputWidth;
    private int outputHeight;
    private int outputWidthPx;
    private int outputHeightPx;

    /**
     * Notified by signalFinished both when the GL context becomes current and when run ends or
     * fails; done records that a signal was sent.
     */
    private final Object frameLock = new Object();
    private volatile boolean done = false;

    private IntBuffer pixelBuffer;
    /**
     * Taken from HardwareCheck.canUseHardwareDecode; when true, readback goes through PixelReader
     * instead of a direct glReadPixels into pixelBuffer.
     */
    private boolean usePbo;
    private PixelReader pboReader = null;

    /**
     * Set once the GL context is ready; clearing it from another thread ends the loop and
     * suppresses the finished message.
     */
    AtomicBoolean running = new AtomicBoolean(false);
    private byte[] frameData;
    private int rotation = 0;
    long frameTimeUs = 0;
    long frameDurationUs = 0;
    long durationUs;
    /**
     * Index returned by the previous renderFrame call and passed back on the next one; -1 before
     * the first frame.
     */
    private int lastSampleIndex = -1;

    private LayerFactory filterFactory = null;
    ThumbnailReceiver bitmapCallback = null;

    private final int MSG_BITMAP = 2; // 得到一个Bitmap
    private final int MSG_FINISHED = 3; // 循环完毕
    private final int MSG_ERROR = 4; // 出错
    private int framesDone;
    int totalFrames;


    private ExtractMessageHandler messageHandler;


    /**
     * 传入FrameFeeder, 从中读取帧数据进行绘制.
     * @param mediaInfo
     *            mediaInfo
     * @param feeder
     *            FrameFeeder class
     */
    public BitmapExtractor(BoxMediaInfo mediaInfo,
						   FrameFeeder feeder) {
        sourceWidth = feeder.getWidth();
        sourceHeight = feeder.getHeight();
        frameSource = feeder;

        usePbo = HardwareCheck.canUseHardwareDecode();
        durationUs=mediaInfo.getDurationUs();

        videoWidth = mediaInfo.vWidth;
        videoHeight = mediaInfo.vHeight;

        rotation =(int)mediaInfo.vRotateAngle;

        outputWidth = 192;
        outputHeight = 192;

        // Sized at width × height × 3/2 bytes, 12 bits per pixel; for 1280×720 that is 1,382,400
        // bytes.
        this.frameData = EncodeUtil.allocByteArray(videoWidth * videoHeight * 3 / 2);

        // Messages are handled on the constructing thread's looper when it has one, otherwise on
        // the main looper; without a handler, bitmaps and the finished message are dropped.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        if (looper != null) {
            messageHandler = new ExtractMessageHandler(this,this,looper);
        }else{
            LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
            messageHandler=null;
        }
    }

    /**
     * Width and height are swapped for 90 or 270 degrees before limiting by area, so a 1920×1080
     * video rotated 90 degrees is passed as 1080×1920. The result goes to outputWidthPx and
     * outputHeightPx, not to the render size used by run.
     */
    public void computeOutputSize() {
        // 90度或270度时, 宽高互换.
        int w = videoWidth;
        int h = videoHeight;
        if (rotation == 90 || rotation == 270) {
            w = videoHeight;
            h = videoWidth;
        }
        ScaledSize scaledSize=EncodeUtil.limitSizeByArea(w, h);

        outputWidthPx=scaledSize.pointX;
        outputHeightPx=scaledSize.pointY;

    }


    private void postBitmap(Bitmap bmp) {
        if (messageHandler != null) {
            Message m = messageHandler.obtainMessage(MSG_BITMAP);
            m.obj = bmp;
            messageHandler.sendMessage(m);
        }
    }

    static void onExtractFinished() {
    }

    private void signalFinished() {
        synchronized (frameLock) {
            done = true;
            frameLock.notify();
        }
    }


    /**
     * Copies the pixel reader's buffer into a bitmap of the output size; a null buffer means no
     * data is available yet and only a warning is logged.
     */
    private void readPboFrame() {
        ByteBuffer buffer = pboReader.readPixels();
        if (null != buffer) {
            Bitmap bitmap = Bitmap.createBitmap(outputWidth, outputHeight,
                    Bitmap.Config.ARGB_8888);
            buffer.rewind();
            bitmap.copyPixelsFromBuffer(buffer);
            postBitmap(bitmap);
        } else {
            LSOLog.w("read frame from pbo error. not ready.");
        }
    }

    /**
     * Set the callback that receives the extracted bitmaps.
     * @param callback bitmap callback
     */
    public void setCallback(ThumbnailReceiver callback) {
        bitmapCallback = callback;
    }


    @Override
    public void run() {
        try {
            outputWidth = EncodeUtil.alignTo32Round(outputWidth);
            outputHeight = EncodeUtil.alignTo32Round(outputHeight);//output size Should be align by 32!

            //这里创建OPENGL环境.
            glRenderer = new EglSurface();
            glRenderer.createSurface(outputWidth, outputHeight);

            glRenderer.makeCurrent();
            // The context is now current on this thread, so running is set and frameLock waiters
            // are woken before any frame is processed.
            running.set(true);

            // LOOPER is ready to extract bitmap ..
            signalFinished();

            GlViewport.setViewport(outputWidth, outputHeight);
            GlViewport.apply();

            pboReader = new PixelReader(outputWidth, outputHeight);
            pixelBuffer = IntBuffer.allocate(outputWidth * outputHeight);

            //这里生成layer, 需要调用feedFrame来填充数据.
            RenderLayer layer = new RenderLayer(sourceWidth, sourceHeight, outputWidth, outputHeight, DrawPadUpdateMode.AUTO_FLUSH);
            layer.prepare();

            // Each pass extracts at most one frame; framesDone grows only when a frame is actually
            // read, so passes that wait do not count toward totalFrames.
            while (running.get() && frameSource != null && !frameSource.isReleased()
                    && framesDone < totalFrames) {
                if (frameSource.hasFrameAt(frameTimeUs) || (bitmapCallback == null)) {
                    break;
                }

                // Polls readiness up to 10 times at 20 ms, about 200 ms, then checks once more. If
                // the frame is still not ready, the pass sleeps 20 ms and the same frameTimeUs is
                // retried.
                int count = 0;
                // 帧未就绪时等待
                while (!frameSource.prepareSeek(frameTimeUs) && count < 10) {
                    EncodeUtil.sleepMillis(20);
                    count++;
                }
                if (frameSource.prepareSeek(frameTimeUs)) {//设置成功
                    // The returned index is kept for the next call, and frameTimeUs moves on by
                    // one frame duration before the frame is drawn.
                    lastSampleIndex = frameSource.renderFrame(frameData,
                            frameTimeUs, lastSampleIndex);

                    frameTimeUs += frameDurationUs;
                    framesDone++;

                    layer.feedFrame(frameData,rotation,false);

                    // When LayerShader.prepareFrame returns false, the loop ends and the remaining
                    // frames are not extracted.
                    if(LayerShader.prepareFrame(0,0,0,0,4)){

                    layer.drawFrame();
                    layer.onDraw();
                    LayerShader.finishFrame();

                    if (usePbo) {
                        readPboFrame();
                    } else {
                        if (pixelBuffer != null) {
                            pixelBuffer.position(0);//must set position 0 before call glReadPixels();
                            GLES20.glReadPixels(0, 0,
                                    outputWidth, outputHeight,GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,pixelBuffer);
                            Bitmap bmp = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
                            // Reset again because copyPixelsFromBuffer reads from the buffer's
                            // current position.
                            pixelBuffer.position(0);
                            bmp.copyPixelsFromBuffer(pixelBuffer);
                            postBitmap(bmp);
                        }
                    }
                    }else{
                        break;
                    }
                } else {
                    EncodeUtil.sleepMillis(20);
                }
            }
            if (usePbo) {
                readPboFrame();
            }

            // Skipped when running was cleared from outside, so a stopped extraction gets no
            // finished message.
            if (running.get() && messageHandler != null) {
                Message m = messageHandler.obtainMessage(MSG_FINISHED);
                messageHandler.sendMessage(m);
            }
            layer.release();
            if (glRenderer != null) {
                glRenderer.release();
                glRenderer = null;
            }
            running.set(false);
            signalFinished();
        } catch (Exception ex) {
            // On failure waiters are still woken, but no finished message is posted.
            running.get();
            signalFinished();
            ex.printStackTrace();
            LSOLog.e("BitmapGetFilters run is error!!!", ex);
        }
    }

}
