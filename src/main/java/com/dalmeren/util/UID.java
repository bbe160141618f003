/*
 * Generates long ids from the current time, down to the second, followed by a five-digit counter
 * that wraps after 99999; synchronized because the Date, buffer and counter are shared.
 */
package com.dalmeren.util;

import java.util.Date;

public class UID {
    private static Date date = new Date();// 当前时间
    private static StringBuilder buffer = new StringBuilder();
    private static int sequence = 0; // 0~99999还原

    public static synchronized long nextId() {
        if (sequence > 99999) { // 超过 5个0 就从0重新数
            sequence = 0;
        }
        buffer.delete(0, buffer.length());
        date.setTime(System.currentTimeMillis());// 重置时间
        // The 'k' conversion writes the hour without a leading zero, so ids formed before ten
        // o'clock have one digit fewer.
        String timeId = String.format("%1$tY%1$tm%1$td%1$tk%1$tM%1$tS%2$05d",
                date, sequence++);
        return Long.parseLong(timeId);
    }
}
