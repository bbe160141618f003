/*
 * Category page response wrapping one ElementPage.
 */
package com.dalmeren.handdraw.data;

import com.dalmeren.request.Result;

/**
 * 分类素材分页接口的响应，data为一页素材
 */
public class ElementPageResponse extends Result {
    private ElementPage data;

    public ElementPage getData() {
        return data;
    }
}
