/*
 * Category response whose data lists every category.
 */
package com.dalmeren.handdraw.data;

import com.dalmeren.request.Result;

import java.util.List;

/**
 * 手绘素材分类接口的响应，data为全部分类
 */
public class HandDrawCategoryResult extends Result {
    private List<ElementCategory> data;

    public List<ElementCategory> getData() {
        return data;
    }
}
