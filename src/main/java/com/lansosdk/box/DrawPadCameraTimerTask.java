/*
 * On each timer tick, calls signalFrame on the camera runnable while holding its frameSyncLock,
 * giving rendering a periodic wake-up that does not depend on camera callbacks.
 */
package com.lansosdk.box;

import java.util.TimerTask;

/**
 * 定时触发, 在帧同步锁内发送一帧; 保证没有camera数据时，也有渲染工作发生。<br>
 */

final class DrawPadCameraTimerTask extends TimerTask
{

    private DrawPadCameraRunnable runnable;

    DrawPadCameraTimerTask(DrawPadCameraRunnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    public final void run()
    {
        synchronized (runnable.frameSyncLock)
        {
            runnable.signalFrame();
        }
    }
}
