/*
 * Cancels a preview render runnable in a fixed order. It marks the runnable cancelled, waits until
 * the render side sets signaled, deletes the file at exportPath, and only then calls the cancel
 * listener, so the listener runs after rendering has stopped writing that file.
 */
package com.lansosdk.box;

/**
 * 取消时执行: 保证渲染到了这一帧,就一定走到了OnCanceled流程中。
 */
final class DrawPadAePreviewCancelRunnable implements Runnable
{

    private DrawPadAePreviewRunnable runnable;
    DrawPadAePreviewCancelRunnable(DrawPadAePreviewRunnable runnable)
    {
        this.runnable=runnable;
    }

    @Override
    public final void run()
    {
        runnable.cancelled = true;
        // Stops the render loop and waits on pauseLock until signaled.
        runnable.running = false;

        synchronized (runnable.pauseLock)
        {
            while (!runnable.signaled)
            {
                try
                {
                    // The 10 ms timed wait re-checks signaled even if no notify comes; an
                    // interrupt is printed and the loop keeps waiting.
                    runnable.pauseLock.wait(10);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        //取消时,删除生成的文件.
        FileUtils2.deleteFile(runnable.exportPath);

        runnable.running = false;

        if(runnable.cancelListener!=null){
            runnable.cancelListener.onCanceled();
        }
    }
}
