// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): a queue that downloads files over
// HttpURLConnection on worker threads and reports to each DownloadListener on the main thread.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yanzhenjie.nohttp.Headers;

import apiserver.ApiRedirect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Requests added and not yet finished, failed or cancelled. */
    private final List<DownloadRequest> unfinished = new CopyOnWriteArrayList<>();

    public DownloadQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "DownloadQueue");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Queues a download; what is handed back in every callback. */
    public void add(int what, DownloadRequest request, DownloadListener listener) {
        unfinished.add(request);
        executor.execute(() -> {
            download(what, request, listener);
            unfinished.remove(request);
        });
    }

    /** Number of downloads not yet ended. */
    public int unFinishSize() {
        return unfinished.size();
    }

    /** Cancels every download in the queue. */
    public void cancelAll() {
        for (DownloadRequest request : unfinished) {
            request.cancel();
        }
    }

    /** Stops the queue: downloads not begun are dropped and running ones are cancelled. */
    public void stop() {
        cancelAll();
        executor.shutdownNow();
        unfinished.clear();
    }

    private void download(int what, DownloadRequest request, DownloadListener listener) {
        if (request.isCanceled()) {
            post(() -> listener.onCancel(what));
            return;
        }
        File target = new File(request.getFileDir(), request.getFileName());
        if (target.exists() && !request.isDeleteOld()) {
            long size = target.length();
            post(() -> {
                listener.onStart(what, false, size, new Headers(Collections.emptyMap()), size);
                listener.onFinish(what, target.getAbsolutePath());
            });
            return;
        }
        HttpURLConnection connection = null;
        try {
            target.getParentFile().mkdirs();
            File temp = new File(target.getPath() + ".nohttp");
            long rangeSize = request.isRange() && temp.exists() ? temp.length() : 0;
            // Unlike NoHttp, which connects to the request URL as given, this queue first passes
            // it through ApiRedirect.rewrite, so the address fetched can differ from
            // request.url().
            connection = (HttpURLConnection) new URL(ApiRedirect.rewrite(request.url())).openConnection();
            connection.setRequestMethod(request.getRequestMethod().name());
            if (rangeSize > 0) {
                connection.setRequestProperty("Range", "bytes=" + rangeSize + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                // A status of 400 or more reaches onDownloadError as a plain IOException here,
                // whereas NoHttp reports such answers with its own error classes such as
                // ServerError.
                throw new IOException("Server answered " + code + " for " + request.url());
            }
            boolean resume = rangeSize > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long done = resume ? rangeSize : 0;
            long length = connection.getContentLengthLong();
            long allCount = length < 0 ? 0 : done + length;
            Headers headers = new Headers(connection.getHeaderFields());
            long startSize = done;
            post(() -> listener.onStart(what, resume, startSize, headers, allCount));

            long startTime = SystemClock.elapsedRealtime();
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp, resume)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (request.isCanceled()) {
                        post(() -> listener.onCancel(what));
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    int progress = allCount > 0 ? (int) (done * 100 / allCount) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startTime);
                        long speed = (done - startSize) * 1000 / elapsed;
                        long fileCount = done;
                        post(() -> listener.onProgress(what, progress, fileCount, speed));
                    }
                }
            }
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                throw new IOException("Can't write " + target);
            }
            post(() -> listener.onFinish(what, target.getAbsolutePath()));
        } catch (Exception e) {
            post(() -> listener.onDownloadError(what, e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(Runnable callback) {
        mainHandler.post(callback);
    }
}
