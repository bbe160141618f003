/*
 * Android Handler that turns message codes posted to its looper into calls on a composition
 * feedback object, so those callbacks run on that looper's thread. The target is held weakly, and
 * once it is collected each message is logged as an error and dropped. Codes 302 and 310 carry two
 * progress integers in arg1 and arg2, 308 carries an error value in arg1, the rest carry nothing,
 * and codes not listed are ignored.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class FeedbackHandler extends Handler {
    /**
     * Weak reference to the dispatch target, so a pending message does not keep it alive.
     */
    private final WeakReference feedbackRef;
    /**
     * Strong reference kept from the constructor; handleMessage dispatches only through the weak
     * one.
     */
    private LSOCompositionFeedback feedback;

    public FeedbackHandler(LSOCompositionFeedback feedback, LSOCompositionFeedback l, Looper looper) {
        super(looper);
        this.feedback = feedback;
        this.feedbackRef = new WeakReference(l);
    }

    @Override
    public final void handleMessage(Message msg) {
        LSOCompositionFeedback l = (LSOCompositionFeedback) this.feedbackRef.get();
        if (l == null) {
            LSOLog.e(" unhandled events. error");
            return;
        }
        this.obtainMessage();
        switch (msg.what) {
            case 302:
               l.dispatchAddVideoProgress(msg.arg1, msg.arg2);
               break;

            case 303:
                l.dispatchAddVideoCompleted();
               break;
               
            case 304:
                l.dispatchPlayProgress();
                break;
                
            case 305:
                l.dispatchPlayCompleted();
                break;

            case 306:
                l.dispatchExportProgress();
                break;
                
            case 307:
                l.dispatchExportCompleted();
                break;
                
            case 308:
            	l.notifyError(msg.arg1);
            	break;
                
            case 309:
                l.dispatchTimeChanged();
                break;
                
            case 310:
                l.dispatchPrepareProgress(msg.arg1, msg.arg2);
                break;

            case 311:
                l.dispatchPrepareCompleted();
                break;

            case 312:
                l.dispatchAddEffectCompleted();
                break;

            case 313:
                l.dispatchSelectLayer();
                break;
        }
    }
}
