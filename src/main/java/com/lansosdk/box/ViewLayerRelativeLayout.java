/*
 * RelativeLayout that, while a ViewLayer is bound, renders itself into that layer's Surface
 * instead of the screen canvas; unbound, it draws normally. Binding, unbinding and drawing into
 * the layer share one lock, and software rendering is forced.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 一个View. 被用作为ViewLayer绘制资源.
 *
 * Note: 绑定ViewLayer后,在Draw里更新完,会调用requestlayout自动执行onLayout.
 * 具体步骤是:
 * 1)   在xml中或者布局中添加本view
 * 2)   在代码中,直接调用本的bindViewlayer函数和 ViewLayer和工作中的DrawPad进行绑定.
 * 3)   ViewLayer对该view进行更新.
 * 4)   在需要回收时候,调用unbindviewlayer进行解除绑定.
 */
public class ViewLayerRelativeLayout extends RelativeLayout {

    /**
     * Set by bindViewLayer(); it triggers a single requestLayout() after the next draw into the
     * layer.
     */
    private boolean layoutPending = false;
    private final Object drawLock = new Object();
    private ViewLayer boundViewLayer; // 当前绑定的ViewLayer.

    Handler refreshHandler;

    public ViewLayerRelativeLayout(Context context) {
        super(context);
        initView();
    }

    public ViewLayerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ViewLayerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null); //强制使用软件渲染.
        refreshHandler = new RefreshHandler(this);
        refreshHandler.sendEmptyMessage(0);
    }

    /**
     * 绑定一个viewlayer到本relativeLayout中,
     * 后续可以用viewlayer作为画板的图层.
     */
    public void bindViewLayer(ViewLayer viewlayer) {
        synchronized (drawLock) {
            this.boundViewLayer = viewlayer;
            layoutPending = true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (boundViewLayer != null) {
            //步骤1)在GLCanvas中锁定view.
            //步骤2)绘制当前view
            //步骤3)解除锁定.
            synchronized (drawLock) {
                Canvas viewCanvas = boundViewLayer.lockViewCanvas();
                // Null before the layer's Surface exists; unlock still runs and posts only when a
                // canvas was locked.
                if (viewCanvas != null) {
                    super.draw(viewCanvas);
                }

                boundViewLayer.unlockViewCanvas();
                if (layoutPending) {
                    requestLayout();
                    layoutPending = false;
                }
            }
        } else {
            super.draw(canvas);
        }
    }

    /**
     * 截屏快照
     */
    public Bitmap toggleSnatShot() {
        // Draws through super.draw() into a new ARGB_8888 bitmap the size of the view, bypassing
        // the bound layer; it throws when width or height is 0.
        final Bitmap snapBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(snapBitmap);
        super.draw(c);
        return snapBitmap;
    }

    /**
     * 解除绑定的viewlayer.
     */
    public void unBindViewLayer() {
        // Held under drawLock so it cannot clear the layer during a draw; the next draw goes to
        // the screen canvas.
        synchronized (drawLock) {
            this.boundViewLayer = null;
        }
    }


}
