/*
 * Converts objects to JSON and back through one shared Gson instance, which Gson allows across
 * threads.
 */
package com.dalmeren.util;

import com.google.gson.Gson;

/**
 * JSON序列化
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
