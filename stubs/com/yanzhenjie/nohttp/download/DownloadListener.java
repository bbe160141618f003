// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): callbacks of one download, made on the
// main thread; what is the id the download was added with.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

public interface DownloadListener {

    void onDownloadError(int what, Exception exception);

    /**
     * isResume tells that the server continues a partial file of rangeSize bytes; allCount is the
     * whole file's size, 0 when the server didn't say.
     */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /** progress in percent, speed in bytes per second. */
    void onProgress(int what, int progress, long fileCount, long speed);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
