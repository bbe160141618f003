package com.dalmeren.subtitles.entity;

import com.dalmeren.request.Result;

import java.util.List;

/**
 * Response wrapper whose data holds one page of style templates.
 */
public class StyleResult extends Result {
    /**
     * The list itself sits one level down, in data.content.
     */
    public StylePage data;

    /**
     * 一页样式模板。
     */
    public static class StylePage {
        public List<StyleEntity> content;
    }
}
