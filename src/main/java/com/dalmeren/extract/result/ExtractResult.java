/*
 * Typed response whose `getData` returns the inherited `data` field as an `ExtractData`.
 */
package com.dalmeren.extract.result;

import android.support.annotation.Keep;

import com.dalmeren.request.BaseResult;

/**
 * 无水印视频提取接口的响应
 */
@Keep
public class ExtractResult extends BaseResult<ExtractData> {

    public ExtractData getData() {
        return data;
    }
}
