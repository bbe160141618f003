/*
 * Extends ListDataResult with content, the TextFont list of one page. The field is public and can
 * also be reached through its getter and setter.
 */
package com.dalmeren.subtitles.entity;

import com.dalmeren.request.ListDataResult;

import java.util.List;

public class PageData extends ListDataResult {

    public List<TextFont> content;

    public List<TextFont> getContent() {
        return content;
    }

    public void setContent(List<TextFont> content) {
        this.content = content;
    }

}
