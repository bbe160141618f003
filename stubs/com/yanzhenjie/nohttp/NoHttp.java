// Stand-in for the NoHttp library (com.yanzhenjie.nohttp), which the registry doesn't serve: the
// members the app calls, with download queues that fetch files over HttpURLConnection.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.download.DownloadQueue;

public class NoHttp {

    /** Number of downloads a queue runs at the same time. */
    private static final int DOWNLOAD_THREADS = 3;

    /**
     * Initialises the library. The stand-in keeps no cookie store or cache, so there is nothing to
     * set up.
     */
    public static void initialize(Context context) {
    }

    /** A new queue whose downloads run on their own threads, with callbacks on the main thread. */
    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue(DOWNLOAD_THREADS);
    }
}
