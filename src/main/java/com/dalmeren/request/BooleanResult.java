package com.dalmeren.request;

import android.support.annotation.Keep;

/**
 * data为布尔值的响应
 */
@Keep
public class BooleanResult extends BaseResult<Boolean> {
}
