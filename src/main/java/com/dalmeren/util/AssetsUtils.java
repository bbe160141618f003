/*
 * Copies an asset file or a whole asset directory tree onto a filesystem path, recursing through
 * directories and mirroring their names. Files that already exist at the destination with content
 * are skipped. hasContent is the check that decides whether to skip.
 */
package com.dalmeren.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtils {
    private Context context;

    public AssetsUtils(Context context) {
        this.context = context;
    }

    /**
     * 此方法用于将asset目录中的文件复制到sd卡对应目录里去
     *
     * @param assetspath asset下的相对路径，例如filename/xxxxxxx
     * @param uripath    要复制到sd卡的对应的相对路径：例如：sdcard/filename/xxx
     */
    public void copyAssets(String assetspath, String uripath) {
        LogUtils.logInfo("jdoe", "AssetFile copy:" + assetspath + "-->" + uripath);
        AssetManager assets = context.getAssets();
        FileOutputStream os = null;
        InputStream is = null;
        try {


            // A non-empty listing marks a directory. An empty asset directory also lists nothing,
            // so it is handled as a file.
            String[] list = assets.list(assetspath);// 获取assets目录下的所有目录和文件
            if (list.length > 0) {// 如果是目录
                for (String subfile : list) {
                    // Both paths get the same suffix. For example, copyAssets("fonts",
                    // "/sdcard/app/fonts") with child "a.ttf" copies "fonts/a.ttf" to
                    // "/sdcard/app/fonts/a.ttf".
                    copyAssets(assetspath + "/" + subfile, uripath + "/"
                            + subfile);
                }
            } else {// 如果是文件
                File file = new File(uripath);
                // Parent directories must exist before FileOutputStream can create the file.
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                // A non-empty existing file is kept as is, even if the asset has changed. A
                // zero-length leftover file is overwritten.
                if (hasContent(file))
                    return;
                file.createNewFile();
                is = assets.open(assetspath);
                os = new FileOutputStream(file);
                byte[] buffer = new byte[1024];// 循环读取
                int length = -1;
                while ((length = is.read(buffer)) != -1) {
                    // Writes only the bytes that were read, so a final short chunk of the
                    // 1024-byte buffer adds no stray data.
                    os.write(buffer, 0, length);
                }
                os.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // IOExceptions here and above are printed and not rethrown, so the caller gets no
            // signal that a copy failed.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 此方法用于判断文件是否有内容
     *
     * @param file 文件
     * @return true表示文件有内容 false表示文件无内容
     */
    public boolean hasContent(File file) {
        boolean flag = false;
        if (file.exists()) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(file);
                // Treats the file as having content when available() reports more than zero bytes.
                if (fis.available() > 0) {
                    flag = true;
                }
                fis.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A missing file returns false, which tells copyAssets to copy it.
            System.out.println("文件不存在");
        }
        return flag;
    }
}
