/*
 * Runnable that deletes the file at the stored path through FileUtils2 when a TaskExecutor thread
 * runs it.
 */
package com.lansosdk.box;

/**
 * 在TaskExecutor后台线程中进行删除.
 */
final class FileDeleteTask implements Runnable {
    private String path;
    private TaskExecutor owner;

    FileDeleteTask(TaskExecutor executor, String filePth) {
        this.owner = executor;
        this.path = filePth;
    }

    @Override
    public void run() {
        FileUtils2.deleteFile(path);
    }

}
