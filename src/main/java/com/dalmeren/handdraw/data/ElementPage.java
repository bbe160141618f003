package com.dalmeren.handdraw.data;

import com.dalmeren.common.BaseObject;

import java.util.List;

/**
 * 一页手绘素材，last表示已是最后一页
 */
public class ElementPage extends BaseObject {
    private List<Element> content;
    private boolean last;

    public List<Element> getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }
}
