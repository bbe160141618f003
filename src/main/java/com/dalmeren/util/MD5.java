/*
 * Holds a single buffered copy routine that writes the source bytes and then a timestamp suffix.
 * Errors return false after printing a stack trace.
 */
package com.dalmeren.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件MD5相关
 */
public class MD5 {

    /**
     * 带缓冲复制文件，并在末尾追加当前时间，使副本的MD5与原文件不同；视频播放不受末尾字节影响
     */
    public static boolean copyFileBuffered(String srcPath, String destPath) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(srcPath));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(destPath))) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The suffix is the decimal millisecond count. getBytes uses the platform default
            // charset, which gives one byte per digit.
            out.write(String.valueOf(System.currentTimeMillis()).getBytes());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
