package com.dalmeren.request;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 请求参数类的标记接口
 */
@Keep
public interface ReqParamBody extends Serializable {

}
