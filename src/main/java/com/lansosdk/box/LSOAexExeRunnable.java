package com.lansosdk.box;

import android.content.Context;

/**
 * An Aex composition run for export only (no preview surface).
 */
public class LSOAexExeRunnable extends LSOAexCompositionRunnable {

    private Thread cancelThread;

    public LSOAexExeRunnable(Context context) {
        super(context);
    }

    /** Cancels the export and waits (off the caller's thread) for the render thread to end. */
    @Override
    public void cancel() {
        super.cancel();
        // The wait runs on a new thread so that cancel() returns at once; each call starts another
        // thread.
        cancelThread = new Thread(new AexExeCancelTask(this));
        cancelThread.start();
    }
}
