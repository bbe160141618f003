package com.dorteto.shouhui.entity;

import com.dalmeren.request.Result;

/**
 * Response of the WeChat order request.
 */
public class WechatOrderResult extends Result {
    private WechatOrder data;

    /**
     * The order is handed on as received; nothing on the device recomputes it.
     */
    public WechatOrder getData() {
        return data;
    }
}
