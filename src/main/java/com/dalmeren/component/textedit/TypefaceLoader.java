/*
 * Loads fonts from file paths and caches them by path, falling back to the default typeface.
 */
package com.dalmeren.component.textedit;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TypefaceLoader {

    private static Map<String, Typeface> cache;

    /**
     * Returns the default typeface for an empty path, a directory or a missing file, and also when
     * loading fails. Failed loads are not cached, so the next call tries again.
     */
    public static Typeface loadTypeface(String path) {
        if (TextUtils.isEmpty(path)) {
            return Typeface.DEFAULT;
        }
        File typeFace = new File(path);
        if (typeFace.isDirectory()) {
            return Typeface.DEFAULT;
        }
        if (!typeFace.exists()) {
            return Typeface.DEFAULT;
        }
        if (cache == null) {
            cache = new HashMap<>();
        }
        try {
            Typeface typeface = cache.get(path);
            if (typeface == null) {
                typeface = Typeface.createFromFile(typeFace);
                cache.put(path, typeface);
            }
            return typeface;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Typeface.DEFAULT;
    }
}
