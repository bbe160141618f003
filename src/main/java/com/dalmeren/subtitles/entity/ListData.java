/*
 * One page of background entries, as carried inside BgResult: content is the BackgroundItem list
 * and last is a flag travelling with the page.
 */
package com.dalmeren.subtitles.entity;

import com.dalmeren.common.BaseObject;

import java.util.List;

public class ListData extends BaseObject {

    /**
     * Nothing here initialises the list, so it stays null until setContent is called or a value is
     * filled in from outside.
     */
    private List<BackgroundItem> content;
    private boolean last;

    public List<BackgroundItem> getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }

    public void setContent(List<BackgroundItem> content) {
        this.content = content;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

}
