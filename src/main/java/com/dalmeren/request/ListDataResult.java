/*
 * Gson model for a paged response. The last field is read from the JSON key "last" and returned by
 * isLast.
 */
package com.dalmeren.request;

import android.support.annotation.Keep;

import com.dalmeren.common.BaseObject;
import com.google.gson.annotations.SerializedName;

/**
 * 分页数据基类：last为true表示已是最后一页
 */
@Keep
public class ListDataResult extends BaseObject {
    @SerializedName("last")
    public boolean last;

    public boolean isLast() {
        return last;
    }
}
