/*
 * Server response wrapper extending Result, whose data holds one page of background entries as
 * ListData.
 */
package com.dalmeren.subtitles.entity;

import com.dalmeren.request.Result;

public class BgResult extends Result {

    private ListData data;

    public ListData getData() {
        return data;
    }

    public void setData(ListData data) {
        this.data = data;
    }

}
