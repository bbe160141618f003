package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Dispatches feedback codes 302-313 on the given looper. The callback target is held weakly, so a
 * collected listener is not kept alive.
 */
public final class FeedbackHandler extends Handler {
    private final WeakReference feedbackRef;
    private LSOCompositionFeedback feedback;

    /**
     * The weakly held target l is the one used for dispatch. The strongly held feedback field is
     * never read in this class.
     */
    public FeedbackHandler(LSOCompositionFeedback feedback, LSOCompositionFeedback l, Looper looper) {
        super(looper);
        this.feedback = feedback;
        this.feedbackRef = new WeakReference(l);
    }

    @Override
    public final void handleMessage(Message msg) {
        LSOCompositionFeedback l = (LSOCompositionFeedback) this.feedbackRef.get();
        // After the listener has been collected, each message is logged and dropped.
        if (l == null) {
            LSOLog.e(" unhandled events. error");
            return;
        }
        this.obtainMessage();
        switch (msg.what) {
            case 302:
               // Codes 302 and 310 pass arg1 and arg2 through, and 308 passes arg1. The other
               // codes carry no arguments.
               LSOCompositionFeedback.access$4600(l, msg.arg1, msg.arg2);
               break;

            case 303:
                LSOCompositionFeedback.access$2600(l);
               break;
               
            case 304:
                LSOCompositionFeedback.access$4800(l);
                break;
                
            case 305:
                LSOCompositionFeedback.access$5100(l);
                break;

            case 306:
                l.handleStateChange();
                break;
                
            case 307:
                LSOCompositionFeedback.access$5200(l);
                break;
                
            case 308:
            	l.handleProgress(msg.arg1);
            	break;
                
            case 309:
                LSOCompositionFeedback.access$5000(l);
                break;
                
            case 310:
                LSOCompositionFeedback.access$4900(l, msg.arg1, msg.arg2);
                break;

            case 311:
                LSOCompositionFeedback.access$5300(l);
                break;

            case 312:
                LSOCompositionFeedback.access$5400(l);
                break;

            case 313:
                LSOCompositionFeedback.access$5500(l);
                // Unknown codes are ignored without any log.
                break;
        }
    }
}
