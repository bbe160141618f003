/*
 * Turns queued raw frames into Bitmaps on a dedicated GL thread. run makes an offscreen EGL
 * surface of 32-aligned output size current, then feeds each byte[] from addFrame through a
 * RenderLayer with the chosen rotation and draws it. The pixels are read back through PixelReader
 * when usePbo is set, or through glReadPixels otherwise, and each Bitmap is queued for pollBitmap.
 * start blocks until the surface is current, and finish and cancel block until the thread has
 * released its GL objects. setFrameSize only takes effect before start.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongSepiaFilter;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 通过GL的方式获取bitmap的线程. 输入图像为yuv格式.
 */
public final class BitmapFrameReader implements Runnable {
    private LanSongFilter filter=new LanSongSepiaFilter();

    private int srcWidth = 0;
    private int srcHeight = 0;
    private int outWidth = 0;
    private int outHeight = 0;

    /**
     * Input byte arrays from addFrame. bitmapQueue holds the output. Both use concurrent queues
     * because they are filled and emptied on different threads.
     */
    private ConcurrentLinkedQueue frameQueue = null;
    private ConcurrentLinkedQueue bitmapQueue = null;

    private volatile boolean finishing;

    private final Object lock = new Object();
    /**
     * Handshake flag: the caller clears it and waits, and run sets it.
     */
    private volatile boolean signaled = false;

    private int rotation = 0;

    private boolean initialized = false;
    private boolean running = false;
    private boolean usePbo;
    private PixelReader pboReader = null;
    private EglSurface filterChain;
    private IntBuffer pixelBuffer;

    private boolean cancelled = false;

    public BitmapFrameReader(int width, int height) {
        running = false;
        this.srcWidth = width;
        this.srcHeight = height;
        finishing = false;
        this.outWidth = width;
        this.outHeight = height;

        rotation = 0;

        frameQueue = new ConcurrentLinkedQueue();
        bitmapQueue = new ConcurrentLinkedQueue();
        usePbo = HardwareCheck.canUseHardwareDecode();
    }

    /**
     * Loops on the flag so a wakeup only counts once run has set it. Interrupts are swallowed and
     * the wait continues.
     */
    private void waitForSignal() {
        synchronized (lock) {
            while (!signaled) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    private void notifySignal() {
        synchronized (lock) {
            signaled = true;
            lock.notify();
        }
    }

    /**
     * One int per RGBA pixel, so 640x480 needs 307200 ints. The position is reset before both the
     * read and the copy because copyPixelsFromBuffer reads from the current position.
     */
    private void readPixels() {
        if (pixelBuffer != null) {
            pixelBuffer.position(0);

            GLES20.glReadPixels(0, 0, outWidth, outHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            Bitmap outputBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            pixelBuffer.position(0);

            outputBitmap.copyPixelsFromBuffer(pixelBuffer);
            bitmapQueue.add(outputBitmap);
        }
    }

    /**
     * When PixelReader returns null, this call adds no Bitmap and only logs a warning.
     */
    private void readPbo() {
        ByteBuffer buf = pboReader.readPixels();
        if (buf != null) {
            Bitmap outputBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);

            buf.rewind();
            outputBitmap.copyPixelsFromBuffer(buf);

            bitmapQueue.add(outputBitmap);
        } else {
            LSOLog.w("read frame from pbo error. not ready.");
        }
    }

    public Bitmap pollBitmap() {
        return (Bitmap) bitmapQueue.poll();
    }

    /**
     * Ignored while running or for non-positive sizes. For 90 or 270 the sides swap: degree 90
     * with 1280x720 gives outWidth 720 and outHeight 1280.
     */
    public void setFrameSize(int degree, int outputWidth, int outputHeight) {
        if (outputWidth <= 0 || outputHeight <= 0 || running) {
            return;
        }
        outWidth = outputWidth;
        outHeight = outputHeight;
        if (degree == 90 || degree == 270) {
            int t = outWidth;
            outWidth = outHeight;
            outHeight = t;
        }
        rotation = degree;
    }

    public void addFrame(byte[] data) {
        frameQueue.add(data);
    }

    public void start() {
        // running is set before the thread starts, so a second start does nothing.
        if (!running) {
            running = true;
            signaled = false;
            new Thread(this).start();
            waitForSignal();
        }
    }

    /**
     * Returns at once if not running. Otherwise it waits until run has drained the remaining
     * frames and released the surface.
     */
    public void finish() {
        synchronized (lock) {
            if (running) {
                signaled = false;
                finishing = true;
                waitForSignal();
            }
        }
    }

    /**
     * The cancelled flag makes run skip the drain. The queues are cleared only after the thread
     * has signalled, so unpolled Bitmaps are discarded.
     */
    public void cancel() {
        synchronized (lock) {
            if (running) {
                signaled = false;
                finishing = true;
                cancelled = true;
                waitForSignal();
            }
        }
        frameQueue.clear();
        bitmapQueue.clear();
    }

    @Override
    public void run() {
        try {
            // The final Bitmap size is the aligned output size, which may differ from what
            // setFrameSize gave.
            outWidth = EncodeUtil.alignTo32Round(outWidth);
            outHeight = EncodeUtil.alignTo32Round(outHeight);

            filterChain = new EglSurface();
            filterChain.createSurface(outWidth, outHeight);
            filterChain.makeCurrent();
            initialized = true;

            running = true;
            // Signalled right after makeCurrent, so start returns before the shaders, PixelReader
            // and pixel buffer are set up.
            notifySignal();

            CompositionBridge.shaderStep3(outWidth, outHeight);
            CompositionBridge.shaderStep4();

            pboReader = new PixelReader(outWidth, outHeight);
            pixelBuffer = IntBuffer.allocate(outWidth * outHeight);

            RenderLayer drawHandler=new RenderLayer(srcWidth, srcHeight,outWidth,outHeight,DrawPadUpdateMode.AUTO_FLUSH);
            drawHandler.prepare();

            while (!finishing) {
                if (frameQueue.size() > 0) {
                    drawHandler.feedFrame((byte[]) frameQueue.poll(), rotation, false);
                    // A false beginFrame is treated as a cancel: the loop ends and the drain below
                    // is skipped.
                    if(LayerShader.beginFrame( 0.0f, 0.0f, 0.0f, 0.0f,  4)){

                    drawHandler.drawFrame();
                    drawHandler.onDraw();
                    LayerShader.endFrame();
                    
                    if (usePbo) {
                        readPbo();
                    } else {
                        readPixels();
                    }
                    }else{
                    	cancelled = true;
                    	break;
                    }

                } else {
                    EncodeUtil.sleepMillis(1);
                }
            }

            // After finish, frames still queued are drawn and read the same way.
            if (!cancelled) {
                while (frameQueue.size() > 0) {
                    drawHandler.feedFrame((byte[]) frameQueue.poll(), rotation, false);
                    
                    if(LayerShader.beginFrame( 0.0f, 0.0f, 0.0f, 0.0f,  4)){
                    	
                    	drawHandler.drawFrame();
                        drawHandler.onDraw();
                        LayerShader.endFrame();
                        
                        if (usePbo) {
                            readPbo();
                        } else {
                            readPixels();
                        }
                    }else{
                    	break;
                    }
                }
                // On the PBO path, one more read follows the drain than there were frames drawn in
                // it.
                if (usePbo) {
                    readPbo();
                }
            }
            running = false;
            drawHandler.release();
            if (filterChain != null) {
                filterChain.release();
                filterChain = null;
            }
            // Signalled last, so finish and cancel return only after the layer and surface are
            // released.
            notifySignal();

        } catch (Exception e) {
            running = false;
            notifySignal();
            e.printStackTrace();
            LSOLog.e("BitmapGetFilters run is error!!!",e);
        }
    }
}
