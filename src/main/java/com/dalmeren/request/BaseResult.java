/*
 * Result whose JSON "data" field Gson fills as type T.
 */
package com.dalmeren.request;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BaseResult<T> extends com.dalmeren.request.Result {
    @SerializedName("data")
    public T data;
}
