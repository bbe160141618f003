/*
 * Thin wrappers over android.util.Log, with a shared default tag for the overloads that take none.
 */
package com.dalmeren.util;

import android.util.Log;

/**
 * 日志输出，统一TAG
 */
public class LogUtils {

    private static final String TAG = "dalmeren";

    public static void logDebug(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logThrowable(Throwable throwable) {
        // The throwable itself must not be null. Its message may be null, in which case "null" is
        // logged along with the stack trace.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
