/*
 * Search response whose data is the list of matching elements.
 */
package com.dalmeren.handdraw.data;

import com.dalmeren.request.Result;

import java.util.List;

/**
 * 素材搜索接口的响应，data为搜到的素材列表
 */
public class ElementListResponse extends Result {
    private List<Element> data;

    public List<Element> getData() {
        return data;
    }
}
