/*
 * Helpers for temporary output paths, file suffixes and copying. createFile builds paths inside
 * tempDir, and setTempDIR replaces that directory for every later call.
 */
package com.lansosdk.videoeditor;

import com.lansosdk.box.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具: 临时文件的目录和命名, 后缀, 复制.
 */
public class LanSongFileUtil {

    /**
     * Starts as the JVM temporary directory until setTempDIR is called.
     */
    private static String tempDir = System.getProperty("java.io.tmpdir");

    public static void setTempDIR(String dir) {
        tempDir = dir;
    }

    /**
     * 在临时目录里生成一个新文件的路径(文件不创建), 名字是时间加序号, 后缀可带或不带点.
     */
    public static String createFile(String suffix) {
        return FileUtils2.createTempFile(tempDir, suffix);
    }

    /**
     * 文件的后缀, 不带点; 没有后缀时返回空字符串.
     */
    public static String getFileSuffix(String path) {
        return FileUtils2.getFileExtension(path);
    }

    /**
     * 复制文件, 成功返回true.
     */
    public static boolean copyFile(File src, File dst) {
        // Both streams close through try-with-resources; any IOException, whether opening or
        // copying, makes the method return false.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 64 KB is
            // written as it is read.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
