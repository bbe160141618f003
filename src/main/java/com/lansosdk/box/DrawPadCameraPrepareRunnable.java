/*
 * Starts the camera runnable's encoder, then signals a frame so rendering continues once the
 * encoder exists.
 */
package com.lansosdk.box;

/**
 * 在Camera确定好数据回调时, 保证走到初始化编码的地方.
 */
final class DrawPadCameraPrepareRunnable implements Runnable
{

    private DrawPadCameraRunnable runnable;

    DrawPadCameraPrepareRunnable(DrawPadCameraRunnable runnable){
        this.runnable=runnable;
    }
    @Override
    public final void run()
    {
        runnable.startEncoder();
        runnable.signalFrame();
    }
}
