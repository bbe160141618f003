/*
 * Frame layout holding one full-size TextureView; the layout sizes itself to the draw pad's aspect
 * ratio and gives subclasses a Surface for the view's SurfaceTexture. setDrawPadSize stores the
 * pad size and listener, marks a size report as pending and requests layout. onMeasure then fits
 * the view to the pad ratio, and onLayout posts notifySize, which reports the final view size
 * once. The surface field is set when the texture becomes available and is released and cleared
 * when it is destroyed.
 */
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.lansosdk.box.onDrawPadSizeChangedListener;

/**
 * 显示面板画面的视图: 里面放一个TextureView, 它的Surface交给box的面板线程显示.
 * <p>
 * setDrawPadSize给出面板宽高后, 视图按这个比例摆在父视图给的区域里, 摆好并画过第一帧后回调视图的宽高.
 * TextureView没有给出Surface时(窗口没有硬件加速), 面板在后台画, 不显示.
 */
abstract class PadTextureView extends FrameLayout implements TextureView.SurfaceTextureListener {

    protected Surface surface;
    protected int padWidth;
    protected int padHeight;

    private onDrawPadSizeChangedListener sizeListener;
    /**
     * True from setDrawPadSize until notifySize has reported a non-empty size, so the listener
     * gets one call per setDrawPadSize.
     */
    private boolean sizePending = false;

    PadTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // The TextureView fills this layout, so it takes whatever size onMeasure settles on.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置面板的宽高; 宽或高为0时面板和视图一样大.
     */
    public void setDrawPadSize(int width, int height, onDrawPadSizeChangedListener listener) {
        padWidth = width;
        padHeight = height;
        sizeListener = listener;
        sizePending = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (padWidth > 0 && padHeight > 0 && w > 0 && h > 0) {
            // Compares the ratio w/h with padWidth/padHeight by cross-multiplying in long, which
            // avoids int overflow, and then shrinks the longer side. For example, a 1080x1500 area
            // and a 1280x720 pad give 777,600 <= 1,920,000, so h becomes 1080*720/1280 = 607.
            if ((long) w * padHeight > (long) h * padWidth) {
                w = h * padWidth / padHeight;
            } else {
                h = w * padHeight / padWidth;
            }
            // EXACTLY makes the parent measure and the child take this fitted size.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (sizePending) {
            // The call is posted, not made directly, so it runs after the current layout pass.
            // Each layout while a report is pending posts again; once the flag is cleared,
            // notifySize ignores the extra posts.
            post(new Runnable() {
                @Override
                public void run() {
                    notifySize();
                }
            });
        }
    }

    /**
     * 在布局后的下一个消息里回调, 这时第一帧已经画过, 有硬件加速时Surface已经给出.
     */
    private void notifySize() {
        // An empty view leaves the report pending so a later layout can retry.
        if (!sizePending || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        sizePending = false;
        if (sizeListener != null) {
            sizeListener.onSizeChanged(getWidth(), getHeight());
        }
    }

    /**
     * 面板的宽: 设置过就是设置的值, 否则是视图的宽.
     */
    public int getDrawPadWidth() {
        return padWidth > 0 ? padWidth : getWidth();
    }

    public int getViewWidth() {
        return getWidth();
    }

    public int getViewHeight() {
        return getHeight();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets the TextureView release the SurfaceTexture itself after this Surface
        // is released.
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
