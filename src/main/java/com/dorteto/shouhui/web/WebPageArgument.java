/*
 * Serializable bundle of what WebPageActivity needs to open a page: a URL and title, plus a tag,
 * menu image and text ids, and any serializable payload.
 */
package com.dorteto.shouhui.web;

import android.text.TextUtils;

import java.io.Serializable;

public class WebPageArgument implements Serializable {
    /**
     * Extras key under which WebPageActivity reads this object.
     */
    public static final String ARGUMENT = "argument";

    private String url;
    private String mTitle;
    private String mTag;

    private int mMenuImage;
    private int mMenuText;

    /**
     * Must itself be Serializable so the whole argument can travel in intent extras.
     */
    private Serializable data;

    public WebPageArgument() {

    }

    public WebPageArgument(String url) {

        this.url = url;
    }

    public WebPageArgument(String title, String url) {

        this.mTitle = title;
        this.url = url;
    }

    public Serializable getData() {
        return data;
    }

    public int getMenuImage() {
        return mMenuImage;
    }

    public int getMenuText() {
        return mMenuText;
    }

    public String getTag() {
        return mTag;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Never returns null: a null URL comes back as an empty string.
     */
    public String getUrl() {
        return TextUtils.isEmpty(url) ? "" : url;
    }

    public void setData(Serializable data) {
        this.data = data;
    }

    public void setMenuImage(int menuImage) {
        this.mMenuImage = menuImage;
    }

    public void setMenuText(int menuText) {
        this.mMenuText = menuText;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
