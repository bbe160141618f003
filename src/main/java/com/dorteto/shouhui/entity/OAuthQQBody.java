package com.dorteto.shouhui.entity;

import com.dalmeren.common.BaseObject;

/**
 * Body of the QQ login request: the openid and access token that QQ returned.
 */
public class OAuthQQBody extends BaseObject {

    private String openId;
    private String accessToken;

    /**
     * Both values are stored as given; nothing here checks for null or empty.
     */
    public OAuthQQBody(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
