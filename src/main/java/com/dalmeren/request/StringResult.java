/*
 * Adds a getter that returns the inherited data field typed as a String.
 */
package com.dalmeren.request;

import android.support.annotation.Keep;

/**
 * data为字符串的响应
 */
@Keep
public class StringResult extends BaseResult<String> {

    public String getData() {
        return data;
    }
}
