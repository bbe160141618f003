/*
 * Describes a font entry, either type 0 (with or without a download URL) or type 1 for picking a
 * local font, and maps the URL to a local file path.
 */
package com.dalmeren.subtitles.entity;

import android.text.TextUtils;

import com.dalmeren.common.BaseObject;
import com.dalmeren.common.FileManager;

/**
 * 字体：预览图和下载地址；类型0为字体（无下载地址时为默认字体），1为从本地选择字体。
 * menuName/menuIndex 记录所在菜单及位置。
 */
public class TextFont extends BaseObject {
    private int type;
    private String preview;
    private String downloadUrl;

    public String menuName;
    public String menuIndex;

    /**
     * 默认字体（“无”）。
     */
    public TextFont() {
    }

    public TextFont(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getPreview() {
        return preview;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * 字体文件的本地路径：按下载地址的文件名放在资源目录中；没有下载地址时为空串。
     */
    public String getPath() {
        // No URL means the default font, which has no file, so an empty string is returned.
        if (TextUtils.isEmpty(downloadUrl)) {
            return "";
        }
        // Keeps the text after the last slash, e.g. "a/b/f.ttf" gives "f.ttf". A URL with no slash
        // keeps the whole string, because lastIndexOf returns -1.
        return FileManager.get().getResource(downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
    }
}
