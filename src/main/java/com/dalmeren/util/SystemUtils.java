/*
 * Reads this app's version name from PackageManager using the DalmerenUI Context.
 */
package com.dalmeren.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalmeren.ui.DalmerenUI;

/**
 * 应用信息
 */
public class SystemUtils {

    /**
     * 当前应用的版本名，取不到时为空串
     */
    public static String getVersionName() {
        Context context = DalmerenUI.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName and a missing package both map to an empty string.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
