package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Redraws a {@link ViewLayerRelativeLayout} about 25 times a second, so its views reach the bound
 * view layer while they change.
 */
final class RefreshHandler extends Handler {

    private static final long INTERVAL_MS = 40;
    private final WeakReference<ViewLayerRelativeLayout> layoutRef;

    RefreshHandler(ViewLayerRelativeLayout layout) {
        // Bound to the main looper, since invalidate must run on the UI thread.
        super(Looper.getMainLooper());
        layoutRef = new WeakReference<ViewLayerRelativeLayout>(layout);
    }

    @Override
    public void handleMessage(Message msg) {
        ViewLayerRelativeLayout layout = layoutRef.get();
        // The weak reference lets the layout be collected; the loop then stops re-posting.
        if (layout == null) {
            return;
        }
        layout.invalidate();
        // Re-posts itself; the loop only runs once a first message is sent.
        sendEmptyMessageDelayed(0, INTERVAL_MS);
    }
}
