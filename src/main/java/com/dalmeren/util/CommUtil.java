/*
 * Static helpers grouped by task: formatting durations as clock strings, filling bitmaps with one
 * color, and deleting files or directories recursively. Others classify files by a MIME type
 * guessed from the file name, estimate a decibel-like level from a byte buffer, and find
 * background or font files inside unpacked style folders under LocalFileManager's temp path.
 */
package com.dalmeren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dalmeren.text.file.LocalFileManager;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Collection;

@Keep
public class CommUtil {

    /**
     * Returns MM:SS under an hour and HH:MM:SS from one hour up. For example, 125 gives "02:05",
     * and 3725 gives minute 62, then hour 1, minute 2 and second 3725-3600-120=5, so "01:02:05".
     */
    public static String convertSecondsToTime(long seconds) {
        String timeStr;
        int hour;
        int minute;
        int second;

        // Zero or negative input gives "00:00:00", which has three fields even though short
        // durations are formatted with two.
        if (seconds <= 0) {
            return "00:00:00";
        } else {
            minute = (int)seconds / 60;
            if (minute < 60) {
                second = (int)seconds % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // 100 hours or more is capped to "99:59:59".
                if (hour > 99) {
                    return "99:59:59";
                } else {
                    minute = minute % 60;
                    second = (int)(seconds - hour * 3600 - minute * 60);
                    timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
                }
            }
        }
        return timeStr;
    }

    /**
     * An empty or null color fills the bitmap red. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    public static Bitmap createBitmapFromColor(int witdh, int height, String color) {
        Bitmap bitmap = Bitmap.createBitmap(witdh, height, Bitmap.Config.ARGB_8888);
        if (!TextUtils.isEmpty(color)) {
            bitmap.eraseColor(Color.parseColor(color));;
        }else {
            bitmap.eraseColor(Color.parseColor("#FF0000"));
        }
        return bitmap;
    }

    /**
     * Pads 0–9 to two digits; larger values and negative values are returned as they are.
     */
    private static String unitFormat(int i) {
        String retStr;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * 删除文件，可以是文件或文件夹
     *
     * @param fileName 要删除的文件名
     * @return 删除成功返回true，否则返回false
     */
    public static boolean delete(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return false;
        } else {
            if (file.isFile()) {
                return deleteFile(fileName);
            } else {
                return deleteDirectory(fileName);
            }
        }
    }

    /**
     * Deletes children depth-first and stops at the first failure, so a partly deleted tree can
     * remain. The directory itself is removed only if every child was deleted. Returns false if
     * the path is missing or is not a directory.
     */
    public static boolean deleteDirectory(String path) {
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File dirFile = new File(path);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        // The null check covers listFiles returning null when the directory cannot be read.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i]
                        .getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false for directories and for missing paths.
        return file.exists() && file.isFile() && file.delete();
    }

    /**
     * 判断是否是视频文件
     *
     * @param path 文件路径
     * @return   true表示是视频文件, false表示不是视频文件
     */
    public static boolean isVidioFile(String path) {
        String mimeType = getMimeType(path);
        return MimeType.isVideo(mimeType);
    }

    /**
     * 判断是否是GIF文件
     *
     * @param path 文件路径
     * @return   true表示是GIF文件, false表示不是GIF文件
     */
    public static boolean isGIFFile(String path) {
        String mimeType = getMimeType(path);
        return MimeType.isGif(mimeType);
    }

    /**
     * 判断是否是图片文件
     *
     * @param path 文件路径
     * @return   true表示是图片文件, false表示不是图片文件
     */

    public static boolean isImageFile(String path) {
        String mimeType = getMimeType(path);
        return MimeType.isImage(mimeType);
    }

    /**
     * 获取文件类型
     *
     * @param path 文件路径
     * @return 文件类型
     */

    private static String getMimeType(String path) {
        // The type is guessed from the file name's extension only, not from its content.
        // FileNameMap returns null for names it does not know.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = fileNameMap.getContentTypeFor(path);
        return type;
    }

    /**
     * Produces MM:SS:XX, where XX is the first two digits of the zero-padded three-digit
     * millisecond part, that is, hundredths of a second. For example, 61234 gives "01:01:23", and
     * 5 ms becomes "005" and then "00". Minutes are not capped, so 3600000 gives "60:00:00".
     */
    public static String formatTime(long milliseconds) {
        String minuteString;
        String secondString;
        String milliString;
        long minutes = milliseconds / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        long milli = milliseconds - minutes * (1000 * 60) - seconds * 1000;

        if (minutes < 10) {
            minuteString = "0" + minutes;
        } else {
            minuteString = "" + minutes;
        }
        if (seconds < 10) {
            secondString = "0" + seconds;
        } else {
            secondString = "" + seconds;
        }

        if (milli >= 100) {
            milliString = String.valueOf(milli);
        } else if (milli < 100 && milli >= 10) {
            milliString = "0" + milli;
        } else {
            milliString = "00" + milli;
        }
        milliString = milliString.substring(0, 2);
        StringBuilder time = new StringBuilder();
        time.append(minuteString).append(":").append(secondString).append(":")
                .append(milliString);
        return time.toString();
    }

    /**
     * Computes exactly as formatTime does and returns the same string for the same input.
     */
    public static String formatTime2(long milliseconds) {
        String minuteString;
        String secondString;
        String milliString;
        long minutes = milliseconds / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        long milli = milliseconds - minutes * (1000 * 60) - seconds * 1000;

        if (minutes < 10) {
            minuteString = "0" + minutes;
        } else {
            minuteString = "" + minutes;
        }
        if (seconds < 10) {
            secondString = "0" + seconds;
        } else {
            secondString = "" + seconds;
        }

        if (milli >= 100) {
            milliString = String.valueOf(milli);
        } else if (milli < 100 && milli >= 10) {
            milliString = "0" + milli;
        } else {
            milliString = "00" + milli;
        }
        milliString = milliString.substring(0, 2);
        StringBuilder time = new StringBuilder();
        time.append(minuteString).append(":").append(secondString).append(":")
                .append(milliString);
        return time.toString();
    }

    /**
     * Averages the signed bytes from index 8 up to index 127, or up to the end of a shorter
     * buffer. It scales the average by 65536/128 = 512 and returns 20·log10 of the result. For
     * example, 128 bytes all equal to 10 give average 10, then 5120, then about 74.2. A negative
     * average makes Math.log10 return NaN.
     */
    public static double getDb(byte[] buffer) {
        double vSum = 0;
        int end = buffer.length <= 128 ? buffer.length : 128;
        for (int i = 8; i < end; i++) {
            vSum += buffer[i];
        }
        int vRawSize = end - 8;
        double vDbNumber = 20
                * Math.log10((vSum / vRawSize * 65536.0
                / 128.0));
        return vDbNumber;
    }

    public static boolean isEmpty(Collection<?> list) {
        // Treats null the same as an empty collection.
        return list == null || list.isEmpty();
    }

    public static File[] listFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            // Returns null when the path is missing; listFiles also returns null for a path that
            // is not a directory.
            return file.listFiles();
        }
        return null;
    }

    /**
     * 通过压缩包路径获取压缩包中背景的路径
     */

    public static String getStyleBgPath(Context mContext, String zipPath) {
        // The style name is the text between the last "/" and the last ".zip", so "/x/blue.zip"
        // gives "blue". A path without ".zip" makes substring throw
        // StringIndexOutOfBoundsException.
        String styleName = zipPath.substring(zipPath.lastIndexOf("/") + 1,
                zipPath.lastIndexOf(".zip"));
        File file = new File(LocalFileManager.createTempPath(mContext)
                + File.separator + styleName);
        if (file.exists() && file.isDirectory()) {
            File[] list = file.listFiles();
            // Returns the first entry, in listFiles order, whose name ends with one of the five
            // extensions. The match is case-sensitive, and null is returned if nothing matches or
            // the folder is missing.
            for (File j : list) {
                if (j.getAbsolutePath().endsWith(".mov")
                        || j.getAbsolutePath().endsWith(".mp4")
                        || j.getAbsolutePath().endsWith(".png")
                        || j.getAbsolutePath().endsWith(".jpg")
                        || j.getAbsolutePath().endsWith(".gif")) {
                    return j.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * 获得资源包中字体文件（ttf/otf）的路径
     */

    public static String getStyleFontPath(Context mContext, String zipPath) {
        String styleName = zipPath.substring(zipPath.lastIndexOf("/") + 1,
                zipPath.lastIndexOf(".zip"));
        File file = new File(LocalFileManager.createTempPath(mContext)
                + File.separator + styleName);
        if (file.exists() && file.isDirectory()) {
            File[] list = file.listFiles();
            // Searches the same unpacked style folder as getStyleBgPath and returns the first .ttf
            // or .otf entry, or null.
            for (File j : list) {
                if (j.getAbsolutePath().endsWith(".ttf")
                        || j.getAbsolutePath().endsWith(".otf")) {
                    return j.getAbsolutePath();
                }
            }
        }
        return null;
    }
}
