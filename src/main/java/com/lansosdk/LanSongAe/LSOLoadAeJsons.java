/*
 * Starts asynchronous loading of AE json files by giving the path array to a FileAeJsonLoadTask
 * and returns that task as a cancellable handle. A null or empty array is logged and yields null;
 * no task starts and the listener is never called.
 */
package com.lansosdk.LanSongAe;

import android.content.Context;
import android.os.AsyncTask;

import com.lansosdk.box.LSOLog;

/**
 * 用于载入AE格式的json数据;
 */
public  class LSOLoadAeJsons {
    public LSOLoadAeJsons(){
        super();
    }

    /**
     * 异步的方式读取json路径Drawable,适合多个json同时载入时使用;
     *
     * @param context  上下文
     * @param filePath 指定的配置文件的全路径
     * @param listener      词法动画加载完毕时的回调监听;
     * @return 返回结果有效才有数据 {@link OnLSOAeJsonLoadedListener}
     */
    public static LSOLoadAeCancellable loadAsync(Context context,
                                                 String[] filePath,
                                                 OnLSOAeJsonLoadedListener listener) {
        if (filePath != null && filePath.length > 0) {

            FileAeJsonLoadTask task = new FileAeJsonLoadTask(context, listener);
            // THREAD_POOL_EXECUTOR lets several loads run in parallel instead of queuing on
            // AsyncTask's serial default executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
            return task;
        } else {
            LSOLog.e("LSOLoadAeJsons  loadAsync error. file not exist:" + filePath);
            return null;
        }
    }
}
