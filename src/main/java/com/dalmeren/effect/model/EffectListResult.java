/*
 * Response wrapper extending Result whose data field carries one EffectListData page of effect
 * items.
 */
package com.dalmeren.effect.model;

import com.dalmeren.request.Result;

public class EffectListResult extends Result{
    private EffectListData data;

    public EffectListData getData() {
        return data;
    }

    public void setData(EffectListData data) {
        this.data = data;
    }
}
