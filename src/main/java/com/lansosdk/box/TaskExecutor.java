/*
 * Lazily created singleton that runs submitted tasks, such as FileDeleteTask, on a fixed pool of
 * 10 threads.
 */
package com.lansosdk.box;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务执行类; 在后台多线程执行一些删除等操作.
 */
public final class TaskExecutor {

    private static TaskExecutor instance;


    /**
     * Core and maximum size are both 10 and the queue is unbounded, so extra tasks wait rather
     * than being rejected; submit keeps any task exception inside its discarded Future.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(10, 10, 60,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * TaskExecutor单例实现.
     *
     * @return
     */
    public static TaskExecutor getInstance() {
        if (null == instance) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * 执行一个动作,比如删除文件.
     * @param command r
     */
    public void execute(Runnable command) {
        executor.submit(command);
    }

}
