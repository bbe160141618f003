package com.dorteto.shouhui.entity;

import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.request.Result;

/**
 * Response of the current user request.
 */
public class UserInfoResult extends Result {
    private UserInfo data;

    /**
     * The same UserInfo type that OAuthResult returns.
     */
    public UserInfo getData() {
        return data;
    }
}
