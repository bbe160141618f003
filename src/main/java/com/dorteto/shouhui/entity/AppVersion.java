package com.dorteto.shouhui.entity;

import com.dalmeren.common.BaseObject;

/**
 * Latest published app version: code to compare, name and notes to show, APK url to download.
 */
public class AppVersion extends BaseObject {

    /**
     * Compared with the installed versionCode; only a strictly greater value offers an upgrade.
     */
    private int versionCode;
    private String versionName;
    private String content;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
