package com.dalmeren.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileSizeUtils {
    /**
     * 获取文件大小
     *
     * @param file：文件名称
     * */
    public static long getFileSize(File file) throws IOException {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            // The stream is never closed here, and available() stands in for the file length.
            fis = new FileInputStream(file);
            size = fis.available();


        } else {
            // A missing file is created empty as a side effect, and the method returns 0.
            file.createNewFile();
            LogUtils.logError("获取文件大小","文件不存在!");
        }
        return size;


    }

    /**
     * 获取文件夹大小
     *
     * @param file：文件夹名称
     **/

    public static long getDirSize(File file) throws IOException {
        long size = 0;
        // listFiles returns null for a non-directory or on error, and the loop then throws a
        // NullPointerException.
        File[] flist = file.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirSize(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

}
