// Stand-in for the iknow android utils library (not served by the registry): posts runnables to the
// main thread, grouped by id so a group can be cancelled.
package iknow.android.utils.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class UiThreadExecutor {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** Runs the task on the main thread after delay ms. */
    public static void runTask(String id, Runnable task, long delay) {
        HANDLER.postAtTime(task, id, SystemClock.uptimeMillis() + delay);
    }

    /** Drops every pending task posted with this id. */
    public static void cancelAll(String id) {
        HANDLER.removeCallbacksAndMessages(id);
    }
}
