/*
 * Gson model holding a response's code and message keys in public fields, which the getters return
 * unchanged. @Keep stops shrinking from removing or renaming them, since parsing finds the fields
 * by reflection.
 */
package com.dalmeren.request;

import android.support.annotation.Keep;

import com.dalmeren.common.BaseObject;
import com.google.gson.annotations.SerializedName;

/**
 * 接口响应基类：code为0表示成功，否则message为错误提示
 */
@Keep
public class Result extends BaseObject {
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
