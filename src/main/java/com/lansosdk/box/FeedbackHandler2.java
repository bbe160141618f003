/*
 * Delivers posted messages on the given Looper's thread to a ListenerFeedback, choosing the
 * callback by message.what and passing arg1 or obj where a case needs it. The target is read from
 * a weak reference on every message, so once it has been collected each later message is logged
 * and dropped. Codes 306, 307 and 312 forward arg1, and code 314 turns raw frame bytes into a
 * Bitmap before handing it over.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

 public final class FeedbackHandler2 extends Handler {
     private final WeakReference feedbackRef;
     private ListenerFeedback feedback;

     public FeedbackHandler2(ListenerFeedback feedback, final ListenerFeedback weakTarget, final Looper looper) {
         super(looper);
         this.feedback = feedback;
         this.feedbackRef = new WeakReference(weakTarget);
     }

     @Override
     public final void handleMessage(final Message message) {
         // Looked up for each message rather than once, because the target may be collected
         // between messages.
         final ListenerFeedback listenerFeedback = (ListenerFeedback) this.feedbackRef.get();
         if (listenerFeedback == null) {
             LSOLog.e(" unhandled events. error");
             return;
         }
         obtainMessage();
         switch (message.what) {
             // Codes without a case below are dropped without a log.
             default: {
                 return;
             }
             case 302: {
                 ListenerFeedback.notifyProgress(listenerFeedback);
                 return;
             }
             case 303: {
                 listenerFeedback.notifyComplete();
                 return;
             }
             case 304: {
                 ListenerFeedback.notifyFrameUpdate(listenerFeedback);
                 return;
             }
             case 306: {
                 ListenerFeedback.notifyError(listenerFeedback, message.arg1);
                 return;
             }
             case 307: {
                 ListenerFeedback.notifyBuffering(listenerFeedback, message.arg1);
                 return;
             }
             case 312: {
                 listenerFeedback.notifyValue(message.arg1);
                 return;
             }
             case 313: {
                 listenerFeedback.notifyStop();
                 return;
             }
             case 314: {
                 final FrameData frameData = (FrameData)message.obj;
                 // A 314 message without FrameData, or with null bytes, produces no callback.
                 if (frameData == null) {
                     break;
                 }
                 final byte[] bytes = frameData.bytes;
                 if (bytes == null) {
                     break;
                 }
                 // ARGB_8888 uses 4 bytes per pixel, so bytes must hold at least width*height*4; a
                 // 4x2 frame needs 32 bytes, and copyPixelsFromBuffer throws if the buffer is
                 // shorter.
                 final Bitmap bitmap = Bitmap.createBitmap(frameData.width, frameData.height, Bitmap.Config.ARGB_8888);
                 bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));
                 listenerFeedback.notifyBitmap(bitmap);
             }
         }
     }
 }
