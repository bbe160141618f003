/*
 * Keeps every setting for a DrawPadThread in fields: update mode, fps, listeners, out-frame size
 * and the pause request. This lets them be set before any thread exists. startDrawPad stops any
 * old thread, builds a new one and replays all stored settings onto it. Each add or remove
 * forwards to the current thread, returning null or doing nothing when there is none. Destroying
 * the texture surface stops the thread.
 */
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.DrawPadThread;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.GifLayer;
import com.lansosdk.box.LSOMVAsset2;
import com.lansosdk.box.Layer;
import com.lansosdk.box.MVLayer2;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadOutFrameListener;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.box.onDrawPadRunTimeListener;
import com.lansosdk.box.onDrawPadThreadProgressListener;

/**
 * 预览用的面板视图: 图层由box的DrawPadThread在自己的线程里画到这个视图上.
 * <p>
 * 用法: setDrawPadSize, 在回调里startDrawPad, 然后add各种图层; 不用时stopDrawPad.
 * 面板没有运行时add返回null.
 */
public class DrawPadView extends PadTextureView {

    private DrawPadThread drawPad;
    /**
     * Used unless setUpdateMode is called before startDrawPad; the fps stays 0 unless it is set.
     */
    private DrawPadUpdateMode updateMode = DrawPadUpdateMode.ALL_VIDEO_READY;
    private int updateFps = 0;
    /**
     * Remembers pause and resume across restarts, so startDrawPad passes it on and a pad paused
     * beforehand starts paused.
     */
    private boolean pauseRequested = false;
    private onDrawPadProgressListener progressListener;
    private onDrawPadThreadProgressListener threadProgressListener;
    private onDrawPadRunTimeListener runTimeListener;
    private onDrawPadOutFrameListener outFrameListener;
    /**
     * Width, height and rate are stored so that startDrawPad can install the out-frame listener
     * again on each new thread.
     */
    private int outFrameWidth;
    private int outFrameHeight;
    private int outFrameRate;

    public DrawPadView(Context context) {
        this(context, null);
    }

    public DrawPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置刷新模式, 在startDrawPad前调用. AUTO_FLUSH时按fps定时刷新.
     */
    public void setUpdateMode(DrawPadUpdateMode mode, int fps) {
        updateMode = mode;
        updateFps = fps;
    }

    public void setOnDrawPadProgressListener(onDrawPadProgressListener listener) {
        progressListener = listener;
    }

    public void setOnDrawPadThreadProgressListener(onDrawPadThreadProgressListener listener) {
        threadProgressListener = listener;
    }

    public void setOnDrawPadRunTimeListener(onDrawPadRunTimeListener listener) {
        runTimeListener = listener;
    }

    /**
     * 每画一帧就把画面以width x height的图片回调出来; listener为null时停止.
     */
    public void setOnDrawPadOutFrameListener(int width, int height, int frameRate, onDrawPadOutFrameListener listener) {
        outFrameWidth = width;
        outFrameHeight = height;
        outFrameRate = frameRate;
        outFrameListener = listener;
        // A running pad gets the change at once; the stored copy covers later restarts. The false
        // flag is passed as it is.
        if (drawPad != null) {
            drawPad.setDrawpadOutFrameListener(width, height, false, frameRate, listener);
        }
    }

    /**
     * 开始面板线程; 已在运行时先停掉, 重新开始一个空的面板, 图层由调用者重新加.
     */
    public boolean startDrawPad() {
        // Stopping first means at most one thread draws on the surface. It also means the new pad
        // starts empty.
        stopDrawPad();
        int width = getDrawPadWidth();
        // Width comes from getDrawPadWidth; height uses padHeight when it is positive and falls
        // back to the view's height otherwise.
        int height = padHeight > 0 ? padHeight : getHeight();
        drawPad = new DrawPadThread(getContext(), width, height);
        if (surface == null) {
            // 窗口没有硬件加速时TextureView不给Surface, 面板就画到一个不显示的SurfaceTexture上.
            surface = new Surface(new SurfaceTexture(false));
        }
        // A Surface created here stays in the field, so later restarts reuse it rather than make
        // another.
        drawPad.setDisplaySurface(surface);
        drawPad.setUpdateMode(updateMode, updateFps);
        drawPad.setDrawPadProgressListener(progressListener);
        drawPad.setDrawPadThreadProgressListener(threadProgressListener);
        drawPad.setDrawPadRunTimeListener(runTimeListener);
        // The out-frame listener is installed only when one was set, so no zero-sized output is
        // requested.
        if (outFrameListener != null) {
            drawPad.setDrawpadOutFrameListener(outFrameWidth, outFrameHeight, false, outFrameRate, outFrameListener);
        }
        // On failure the thread is released and the field cleared, so isRunning reports false and
        // every add returns null.
        if (!drawPad.startDrawPad(pauseRequested)) {
            drawPad.releaseDrawPad();
            drawPad = null;
            return false;
        }
        return true;
    }

    public void stopDrawPad() {
        if (drawPad != null) {
            drawPad.stopDrawPad();
            // Clearing the field makes later add calls return null until the next startDrawPad.
            drawPad = null;
        }
    }

    /**
     * 暂停刷新; 在startDrawPad前调用时面板以暂停状态开始.
     */
    public void pauseDrawPad() {
        // The flag is set even with no thread, so the next startDrawPad begins paused.
        pauseRequested = true;
        if (drawPad != null) {
            drawPad.pauseRefreshDrawPad();
        }
    }

    public void resumeDrawPad() {
        pauseRequested = false;
        if (drawPad != null) {
            drawPad.resumeRefreshDrawPad();
        }
    }

    public boolean isRunning() {
        // False both before startDrawPad and after a failed start, because the field is null then.
        return drawPad != null && drawPad.isRunning();
    }

    /**
     * 把面板的运行时间设为timeUs, 之后的进度从这里继续.
     */
    public void resetDrawPadRunTime(long timeUs) {
        if (drawPad != null) {
            drawPad.resetPadRunTime(timeUs);
        }
    }

    public BitmapLayer addBitmapLayer(Bitmap bitmap) {
        return drawPad != null ? drawPad.addBitmapLayer(bitmap, null) : null;
    }

    public GifLayer addGifLayer(String gifPath) {
        return drawPad != null ? drawPad.addGifLayer(gifPath) : null;
    }

    public GifLayer addGifLayer(int resId) {
        return drawPad != null ? drawPad.addGifLayer(resId) : null;
    }

    public CanvasLayer addCanvasLayer() {
        return drawPad != null ? drawPad.addCanvasLayer() : null;
    }

    /**
     * 增加主视频层: 面板的时间以这个视频为准. 视频帧由调用者的播放器送到图层的Surface.
     */
    public VideoLayer addMainVideoLayer(int videoWidth, int videoHeight, LanSongFilter filter) {
        return drawPad != null ? drawPad.addMainVideoLayer(videoWidth, videoHeight, filter) : null;
    }

    public VideoLayer addVideoLayer(int videoWidth, int videoHeight, LanSongFilter filter) {
        return drawPad != null ? drawPad.addVideoLayer(videoWidth, videoHeight, filter) : null;
    }

    public MVLayer2 addMVLayer2(LSOMVAsset2 asset) {
        return drawPad != null ? drawPad.addMVLayer2(asset) : null;
    }

    public void removeLayer(Layer layer) {
        if (drawPad != null) {
            drawPad.removeLayer(layer);
        }
    }

    public void removeAllLayer() {
        if (drawPad != null) {
            drawPad.removeAllLayer();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The thread is stopped before the surface is handed back, so it no longer draws into a
        // surface that is being destroyed.
        stopDrawPad();
        return super.onSurfaceTextureDestroyed(texture);
    }
}
