/*
 * One page of elements; content holds the page's items.
 */
package com.dalmeren.handdraw.data;

import com.dalmeren.request.ListDataResult;

import java.util.List;

/**
 * 一页手绘素材，是否最后一页由ListDataResult给出
 */
public class ElementPage extends ListDataResult {
    private List<Element> content;

    public List<Element> getContent() {
        return content;
    }
}
