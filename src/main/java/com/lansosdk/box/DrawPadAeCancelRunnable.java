package com.lansosdk.box;

/**
 * 取消时执行: 保证渲染到了这一帧,就一定走到了OnCanceled流程中。
 */
final class DrawPadAeCancelRunnable implements Runnable
{

    private DrawPadAERunnable runnable;

    DrawPadAeCancelRunnable(DrawPadAERunnable runnable)
    {
        this.runnable=runnable;
    }

    @Override
    public final void run()
    {
        runnable.releaseImageLayer();
        // Draws one more export frame, then polls every 10 ms until signaled. onCanceled therefore
        // fires only after the render side signals.
        runnable.onDrawForExport();
        synchronized (runnable.lock)
        {
            while (!runnable.signaled)
            {
                try
                {
                    runnable.lock.wait(10);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // The image layer is released again after the wait.
        runnable.releaseImageLayer();
        if(runnable.cancelListener!=null){
            runnable.cancelListener.onCanceled();
        }
    }
}
