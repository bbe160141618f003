/*
 * Copies, moves and deletes files and directories, takes names out of paths, and turns a Uri into
 * a readable local path. Failures print a stack trace and come back as false or null instead of
 * being thrown. copyFile and getPathFromUri share the private copy loop, and moveFile falls back
 * to copyFile when a rename fails.
 */
package com.dalmeren.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileUtils {

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 复制文件，目标目录不存在时先创建
     */
    public static boolean copyFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        // Directories and missing sources are refused up front.
        if (!src.isFile()) {
            return false;
        }
        File dest = new File(destPath);
        // A bare file name has no parent, so no directory is created. The result of mkdirs is
        // ignored, and a failure shows up when the output stream opens.
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        // An existing destination is truncated and overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 把文件移到目录destDir下，文件名不变；不能直接改名时复制后删除原文件
     */
    public static boolean moveFile(String srcPath, String destDir) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        File dir = new File(destDir);
        dir.mkdirs();
        File dest = new File(dir, src.getName());
        // The result of renameTo depends on the platform, and it may fail, for instance across
        // file systems. The copy path covers that case.
        if (src.renameTo(dest)) {
            return true;
        }
        // The original is deleted only after a full copy. If that delete fails, the result is
        // false, but the copy stays in place.
        return copyFile(srcPath, dest.getPath()) && src.delete();
    }

    /**
     * 路径中的文件名，例如"/a/b.mp4"为"b.mp4"
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // With no separator, lastIndexOf gives -1, so the whole string is returned.
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /**
     * 不带扩展名的文件名，例如"/a/b.mp4"为"b"
     */
    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Because the test is dot > 0, a name with a leading dot such as ".nomedia" is kept whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * 不带点的扩展名，例如"/a/b.mp4"为"mp4"，没有扩展名时为空串
     */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Here the test is dot >= 0, so ".nomedia" yields "nomedia" and "a." yields an empty
        // string.
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so only directories recurse. Children go first
        // because a directory that still has contents cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A failure on a child is ignored, but it makes the final delete of this directory
                // fail.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * 清空目录里的内容，目录本身保留
     */
    public static void clearDirectory(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        File[] children = new File(dirPath).listFiles();
        // This is null when the path is missing or is not a directory.
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteRecursively(child);
        }
    }

    /**
     * Uri转成本地文件路径：file直接取路径，content先查_data列，查不到时把内容复制到缓存目录
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri without a scheme is treated as a plain path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0) {
                    String path = cursor.getString(dataIndex);
                    // The _data column can hold a stale path, so it is used only when that file
                    // exists.
                    if (isFileExists(path)) {
                        return path;
                    }
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            // A failed query is not fatal; the code still tries to copy the stream below.
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // getFileName drops any path part of the name. A later Uri with the same name overwrites
        // this cache file.
        File dest = new File(context.getCacheDir(), getFileName(name));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(dest)) {
            if (in == null) {
                return null;
            }
            copy(in, out);
            return dest.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KiB chunks. Neither stream is closed here; the callers' try-with-resources
        // blocks close them.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
