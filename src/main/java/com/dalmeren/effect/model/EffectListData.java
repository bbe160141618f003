/*
 * One page of effect items: ListDataResult plus the content list, reachable as a public field or
 * through accessors.
 */
package com.dalmeren.effect.model;

import com.dalmeren.request.ListDataResult;

import java.util.List;

public class EffectListData extends ListDataResult {
    public List<EffectItem> content;//数据列表

    public List<EffectItem> getContent() {
        return content;
    }

    public void setContent(List<EffectItem> content) {
        this.content = content;
    }
}
