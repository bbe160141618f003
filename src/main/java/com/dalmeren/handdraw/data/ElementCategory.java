/*
 * Holds a hand-drawn element category as a string id and a display name.
 */
package com.dalmeren.handdraw.data;

import com.dalmeren.common.BaseObject;

/**
 * 手绘素材分类，每个分类在素材选择页是一个Tab
 */
public class ElementCategory extends BaseObject {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
