/*
 * Creates missing directories for recording files, given either a directory path or a file whose
 * parent directory is needed.
 */
package com.dalmeren.text.audio;

import java.io.File;

/**
 * 录音文件的目录检查：缺少的目录自动建好
 */
public class FileUtil {

    public static void checkDir(File dir) {
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories along the way.
            dir.mkdirs();
        }
    }

    public static void checkDirPath(String dirPath) {
        checkDir(new File(dirPath));
    }

    /**
     * 文件所在目录不存在时创建
     */
    public static void checkFilePath(String filePath) {
        checkDir(new File(filePath).getParentFile());
    }
}
