package com.dorteto.shouhui.entity;

import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.request.Result;

/**
 * Login response: data is the signed-in user, token included.
 */
public class OAuthResult extends Result {
    private UserInfo data;

    /**
     * The token travels inside this UserInfo; there is no separate token field.
     */
    public UserInfo getData() {
        return data;
    }
}
