/*
 * Delivers BitmapExtractor messages on the looper given to the constructor. It holds the target
 * through a WeakReference and drops messages with a log once the target has been collected.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ExtractMessageHandler extends Handler {

    private final WeakReference extractorRef;
    private BitmapExtractor extractor;

    public ExtractMessageHandler(BitmapExtractor outFilter, BitmapExtractor obj, Looper looper) {
        super(looper);
        extractor = outFilter;
        extractorRef = new WeakReference(obj);
    }

    @Override
    public void handleMessage(Message msg) {
        BitmapExtractor ext = (BitmapExtractor) extractorRef
                .get();
        if (ext == null) {
            LSOLog.e("VideoExtractBitmap went away with unhandled events");
            return;
        }

        // Code 2 carries a Bitmap in obj and hands it to the extractor's callback if one is set;
        // code 3 marks the end of extraction; other codes are ignored.
        switch (msg.what) {
            case 2:{
                int currentFrameIndex = msg.arg1;
                int totalFrames = msg.arg2;
                if (ext.bitmapCallback != null) {
                    ext.bitmapCallback.onBitmap((Bitmap) msg.obj);
                }
            }
                break;
            case 3:
                BitmapExtractor.onExtractFinished();
                break;
        }
    }

}
