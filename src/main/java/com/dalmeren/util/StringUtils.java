/*
 * Small string helpers that tolerate null: blank checks, integer parsing, joining, file-name
 * cleaning, title shortening and a URL shape test.
 */
package com.dalmeren.util;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串处理
 */
public class StringUtils {

    /** 网址：可省略协议头，至少带一个点分隔的域名 */
    private static final Pattern URL_PATTERN = Pattern.compile("^((https?)://)?[\\w-]+(\\.[\\w-]+)+(:\\d+)?(/\\S*)?$", Pattern.CASE_INSENSITIVE);

    /** 文件名里不能出现的字符 */
    private static final String SPECIAL_CHARS = "[\\\\/:*?\"<>|\\s\\r\\n\\t]";

    /** 标题最多显示的字数 */
    private static final int TITLE_MAX_LENGTH = 20;

    public static boolean isEmpty(String text) {
        // Unlike TextUtils.isEmpty, text that is only whitespace also counts as empty.
        return text == null || text.trim().length() == 0;
    }

    public static String defaultIfEmpty(String text, String defaultText) {
        return isEmpty(text) ? defaultText : text;
    }

    /**
     * 不是整数时返回0
     */
    public static int toInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // Example: " 42 " gives 42, while "4.5" or "3000000000" (beyond the int range) gives
            // 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 列表元素用逗号连起来
     */
    public static String listToString(List<?> list) {
        if (list == null) {
            return "";
        }
        // Each element's toString is used, and an empty list gives an empty string.
        return TextUtils.join(",", list);
    }

    /**
     * 去掉文件名里不允许的字符
     */
    public static String filterSpecialChars(String text) {
        if (text == null) {
            return "";
        }
        // Example: "a/b: c.mp4" becomes "abc.mp4". Spaces are removed, not replaced.
        return text.replaceAll(SPECIAL_CHARS, "");
    }

    /**
     * 播放器标题：过长时截断并加省略号
     */
    public static String formatTitle(String title) {
        if (title == null) {
            return "";
        }
        if (title.length() > TITLE_MAX_LENGTH) {
            // Example: a 25-char title keeps its first 20 chars plus one ellipsis char.
            return title.substring(0, TITLE_MAX_LENGTH) + "…";
        }
        return title;
    }

    /**
     * 是否像一个网址
     */
    public static boolean isUrl(String text) {
        return !isEmpty(text) && URL_PATTERN.matcher(text.trim()).matches();
    }

    /**
     * null转成空串，其余去掉首尾空白
     */
    public static String trimToEmpty(String text) {
        return text == null ? "" : text.trim();
    }
}
