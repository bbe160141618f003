/*
 * Formats second counts as minutes:seconds and parses server times in "yyyy-MM-dd HH:mm:ss" form,
 * either to print dates or to count the days between them. parseServerTime returns null for any
 * unusable input, and callers turn that into "" or 0.
 */
package com.dalmeren.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 时间格式化
 */
public class TimeDateUtils {

    /** 服务端返回的时间格式 */
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 秒数转成"分:秒"，例如75秒为"01:15"，超过一小时时分钟继续累加，例如3725秒为"62:05"
     */
    public static String timeToMMSS(long seconds) {
        if (seconds < 0) {
            // Negative input prints as "00:00".
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 服务端时间转成"年-月-日"，为空或无法解析时返回空串
     */
    public static String formatServerTime(String serverTime) {
        Date date = parseServerTime(serverTime);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * 两个服务端时间相隔的天数（end - start），任一个无法解析时为0
     */
    public static long getPeriod(String end, String start) {
        Date endDate = parseServerTime(end);
        Date startDate = parseServerTime(start);
        if (endDate == null || startDate == null) {
            return 0;
        }
        // toDays truncates, so 1 day 23 hours gives 1, and an end earlier than the start gives a
        // negative count.
        return TimeUnit.MILLISECONDS.toDays(endDate.getTime() - startDate.getTime());
    }

    private static Date parseServerTime(String serverTime) {
        if (TextUtils.isEmpty(serverTime)) {
            return null;
        }
        try {
            // A fresh formatter for each call means no SimpleDateFormat is shared between threads.
            // It parses in the default time zone and ignores any text after a valid prefix.
            return new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US).parse(serverTime);
        } catch (ParseException e) {
            return null;
        }
    }
}
