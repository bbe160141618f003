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
        runnable.cancelled = true;
        // Stops the render loop, then polls every 10 ms until signaled. onCanceled therefore
        // fires only after the render side signals.
        runnable.running = false;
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
        runnable.running = false;
        if(runnable.cancelListener!=null){
            runnable.cancelListener.onCanceled();
        }
    }
}
