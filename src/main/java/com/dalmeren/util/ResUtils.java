/*
 * Looks up resources by name or id through the application Context from DalmerenUI. It also
 * extracts a raw resource into the cache directory as a file.
 */
package com.dalmeren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;

import com.dalmeren.ui.DalmerenUI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 按名字或id取资源
 */
public class ResUtils {

    /**
     * drawable的资源id，没有这个名字时为0
     */
    public static int getDrawableId(String name) {
        Context context = DalmerenUI.getContext();
        // getIdentifier searches this package only, by name and the "drawable" type.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String getString(int resId) {
        return DalmerenUI.getContext().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(DalmerenUI.getContext(), resId);
    }

    public static Bitmap getBitmap(int resId) {
        return BitmapFactory.decodeResource(DalmerenUI.getContext().getResources(), resId);
    }

    /**
     * 把资源文件复制到缓存目录，返回文件路径；复制失败时为null
     */
    public static String getResPath(int resId) {
        Context context = DalmerenUI.getContext();
        // The cache file name depends only on the id: "res_" followed by its decimal value.
        File file = new File(context.getCacheDir(), "res_" + resId);
        // An existing file is returned without copying again, so extraction happens once per id as
        // long as the cache survives.
        if (file.exists()) {
            return file.getPath();
        }
        // The resource is streamed as raw bytes in 8 KiB chunks.
        try (InputStream in = context.getResources().openRawResource(resId); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
