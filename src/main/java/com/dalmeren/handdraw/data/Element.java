/*
 * Holds one hand-drawn element; the adapter reads url for the download, cover for the thumbnail
 * and name for the label.
 */
package com.dalmeren.handdraw.data;

import com.dalmeren.common.BaseObject;

/**
 * 手绘素材：url为素材图片，cover为列表中显示的缩略图
 */
public class Element extends BaseObject {
    private long id;
    private String name;
    private String category;
    private String tags;
    private String url;
    private String cover;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }
}
