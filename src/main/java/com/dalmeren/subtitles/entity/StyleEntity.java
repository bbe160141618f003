/*
 * Style template record that sorts by its type string read as a number.
 */
package com.dalmeren.subtitles.entity;

import com.dalmeren.common.BaseObject;
import com.dalmeren.util.StringUtils;

/**
 * 字幕样式模板：分类、类型（动效样式序号）、封面图和资源包地址（ext1，zip包）。
 * 按类型序号升序排列。
 */
public class StyleEntity extends BaseObject implements Comparable<StyleEntity> {
    public String category;
    public String type;
    public String cover;
    public String ext1;
    public boolean isSelect;

    @Override
    public int compareTo(StyleEntity o) {
        // Compares the integer forms from StringUtils.toInt rather than the raw strings, so the
        // order is numeric rather than textual.
        return Integer.compare(StringUtils.toInt(type), StringUtils.toInt(o.type));
    }
}
