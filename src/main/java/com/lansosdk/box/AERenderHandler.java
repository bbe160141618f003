/*
 * Handler on a given Looper that turns render messages into calls on an AERenderRunnable read
 * through a weak reference. Codes 2, 3 and 4 call dispatchProgress, dispatchCompleted and
 * dispatchError; any other code is ignored.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

final class AERenderHandler extends Handler {

    private AERenderRunnable runnable;
    private final WeakReference runnableRef;

    public AERenderHandler(AERenderRunnable runnable, AERenderRunnable weakTarget, Looper looper) {
        super(looper);
        this.runnable = runnable;
        this.runnableRef = new WeakReference(weakTarget);
    }

    @Override
    public final void handleMessage(Message message) {
        AERenderRunnable target = (AERenderRunnable) this.runnableRef.get();
        // Once the weakly held target has been collected, messages are logged and dropped instead
        // of dispatched.
        if (target == null) {
            LSOLog.e("went away with unhandled events");
            return;
        }
        obtainMessage();
        int ptsHigh;
        switch (message.what) {
            case 2:
                ptsHigh = message.arg1;
                int ptsLow = message.arg2;
                target.dispatchProgress();
                return;
            case 3:
                target.dispatchCompleted();
                return;
            case 4:
                target.dispatchError();
                return;
            default:
                return;
        }
    }
}
