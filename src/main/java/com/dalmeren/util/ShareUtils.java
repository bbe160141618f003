/*
 * Builds Android intents that open or share a local file. On Android 7.0 and later it passes a
 * content URI; on older versions it passes a plain file URI. For videos, getVideoContentUri looks
 * up the file's row in the system MediaStore, inserts a row through insertVideoToMediaStore when
 * none exists, and otherwise falls back to the app's FileProvider authority (package name plus
 * ".provider"). If no activity can be started, the exception is only printed, so callers get no
 * signal that nothing opened.
 */
package com.dalmeren.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.dalmeren.ui.DalmerenUI;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.File;

/**
 * 分享文件工具类
 *
 */
@Keep
public class ShareUtils {

    /**
     * 打开文件
     */
    public static void open(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0适配
            // open sends every file type through the video lookup. A non-video file finds no
            // MediaStore row and, unless MediaInfo prepares it, ends at the FileProvider fallback.
            // The result is null when the file does not exist.
            uri = getVideoContentUri(context, new File(path));
            // The grant flags let the receiving app read and write the content URI for as long as
            // its activity is running.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else { //7.0以下系统
            uri = Uri.fromFile(new File(path));
        }
        // getMimeTypeFromExtension returns null when MimeTypeMap knows no type for the extension,
        // and that null type is set on the intent.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(path));
        intent.setDataAndType(uri, mimeType);
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // intent; it is caught here and only logged.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享文件
     */
    public static void share(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(path));
        intent.setType(mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0适配
            // Only paths ending in lower-case ".mp4" go through MediaStore; every other file goes
            // straight to FileProvider.
            if (path.endsWith(".mp4")) {
                uri = getVideoContentUri(context, new File(path));
            } else {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else { //7.0以下系统
            uri = Uri.fromFile(new File(path));
        }
        // The receiving app reads the file from this extra; the URI may be null if the video
        // lookup failed.
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a shareable content URI for a video file, or null if the file is missing. It tries,
     * in order, an existing MediaStore row, a newly inserted row, and then FileProvider. Any
     * exception in the first two steps silently moves on to the next one.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        if (!videoFile.exists()) {
            return null;
        }
        String filePath = videoFile.getAbsolutePath();
        try {
            //判断路径是不是已存在于系统media表中，如果有就返回隐形路径
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                // MediaInfo reads the file's metadata; prepare returning true means the duration
                // and size are usable. The duration is in microseconds, so 5,000,000 µs becomes
                // 5000 ms.
                MediaInfo info = new MediaInfo(filePath);
                if (info.prepare()) {
                    // The insert goes through the app-wide context from DalmerenUI, not the
                    // context argument.
                    Uri uri = insertVideoToMediaStore(DalmerenUI.getContext(), filePath, info.getDurationUs() / 1000, info.getWidth(), info.getHeight());
                    if (uri != null) {
                        return uri;
                    }
                }
            }
        } catch (Exception e) {
        }

        //如果表中没有，就返回隐形路径
        try {
            // FileProvider throws when the file lies outside its configured paths; that case
            // returns null.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", videoFile);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Inserts a MediaStore video row holding the path, width, height and a fixed "video/mp4" type.
     * A duration of -1 leaves the duration column out. Returns the new row's URI, or null if the
     * insert throws or yields nothing.
     */
    public static Uri insertVideoToMediaStore(@NonNull Context context, @NonNull String filePath, long duration, int width, int height) {
        Uri uri = null;
        try {
            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
            ContentValues videoValues = new ContentValues();
            videoValues.put(MediaStore.Video.Media.DATA, filePath);
            if (duration != -1) {
                videoValues.put(MediaStore.Video.Media.DURATION, duration);
            }
            videoValues.put(MediaStore.Video.Media.WIDTH, width);
            videoValues.put(MediaStore.Video.Media.HEIGHT, height);
            videoValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues);
        } catch (Exception e) {

        }
        return uri;
    }
}
