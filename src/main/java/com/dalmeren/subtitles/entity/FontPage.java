/*
 * Server response wrapper extending Result, whose data holds one PageData page of TextFont
 * entries.
 */
package com.dalmeren.subtitles.entity;

import com.dalmeren.request.Result;

public class FontPage extends Result {

    public PageData data;

    public PageData getData() {
        return data;
    }

    public void setData(PageData data) {
        this.data = data;
    }

}
