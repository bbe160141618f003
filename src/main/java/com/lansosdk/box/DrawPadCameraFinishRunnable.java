package com.lansosdk.box;

/**
 * 最后一阶段,结束编码.
 * 
 * 在Camera确定已经停止录制时, 保证走到停止编码的地方.
 */
final class DrawPadCameraFinishRunnable implements Runnable
{

    private DrawPadCameraRunnable runnable;
    DrawPadCameraFinishRunnable(DrawPadCameraRunnable runnable)
    {
        this.runnable=runnable;
    }
    @Override
    public final void run()
    {
        // Stop the encoder, then signal stopped, then call the cancel listener. The listener
        // therefore runs after encoding has ended.
        runnable.stopEncoder();

        runnable.signalFrame();
        // the record-completed listener gets the file through postStatus in stopEncoder
    }
}
