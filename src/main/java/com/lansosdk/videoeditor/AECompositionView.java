/*
 * Shows an AECompositionRunnable's output on a PadTextureView. The renderer is created on the
 * first setDrawPadSize. It receives the view's surface both there and when the texture surface
 * becomes available, so whichever of the two happens second completes the wiring. release drops
 * the renderer, and a later setDrawPadSize creates a fresh one.
 */
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import com.lansosdk.box.AECompositionRunnable;
import com.lansosdk.box.onDrawPadSizeChangedListener;

/**
 * AE模板的预览视图. 合成由box的AECompositionRunnable完成, 画面显示在这个视图上;
 * 它在setDrawPadSize时按模板的宽高建立.
 */
public class AECompositionView extends PadTextureView {

    private AECompositionRunnable renderer;

    public AECompositionView(Context context) {
        this(context, null);
    }

    public AECompositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDrawPadSize(int width, int height, onDrawPadSizeChangedListener listener) {
        super.setDrawPadSize(width, height, listener);
        // Later calls reuse the same renderer and only update its size and surface.
        if (renderer == null) {
            renderer = new AECompositionRunnable(getContext());
        }
        renderer.updateDrawPadSize(width, height);
        // The surface can still be null here if the texture is not yet available;
        // onSurfaceTextureAvailable hands it over again once it exists.
        renderer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        super.onSurfaceTextureAvailable(texture, width, height);
        if (renderer != null) {
            renderer.setSurface(surface);
        }
    }

    /**
     * 是否正在导出.
     */
    public boolean isExportRunning() {
        // True only while a renderer exists, is running and is in export mode; after release it is
        // false.
        return renderer != null && renderer.isRunning() && renderer.isExportMode();
    }

    /**
     * 停止并释放合成.
     */
    public void release() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }
}
