/*
 * Describes one selectable background entry. It holds an integer id, a remote url, cover images, a
 * category, a title, a rank and some UI state such as alpha, selection and loading. Equality is
 * decided by id alone. getPath works out a local resource location from the last segment of url,
 * or from cover when url is empty, by asking FileManager.
 */
package com.dalmeren.subtitles.entity;

import android.text.TextUtils;

import com.dalmeren.common.BaseObject;
import com.dalmeren.common.FileManager;

public class BackgroundItem extends BaseObject {
    private int id;
    private String url;
    private String cover;
    private String smallCover;
    private String category;
    private String title;
    private int rank;
    /**
     * Starts at 0 until setAlpha changes it.
     */
    private int alpha = 0;
    public boolean isSelect;
    private String path;
    private boolean loading;

    /**
     * Two BackgroundItem objects are equal when their ids match, even if url, title or other
     * fields differ. An object of any other type falls through to BaseObject's equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof BackgroundItem) {
            BackgroundItem old = (BackgroundItem) obj;
            return getId() == old.getId();
        }
        return super.equals(obj);
    }

    public int getAlpha() {
        return alpha;
    }

    public String getCategory() {
        return category;
    }

    public String getCover() {
        return cover;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        if (TextUtils.isEmpty(url)) {
            String local = "";
            if (!TextUtils.isEmpty(cover)) {
                local = FileManager.get().getResource(cover.substring(cover.lastIndexOf("/") + 1));
            }
            return local;
        } else {
            String local = "";
            if (!TextUtils.isEmpty(url)) {
                local = FileManager.get().getResource(url.substring(url.lastIndexOf("/") + 1));
            }
            return local;
        }
    }

    public int getRank() {
        return rank;
    }

    public String getSmallCover() {
        return smallCover;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSmallCover(String smallCover) {
        this.smallCover = smallCover;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
