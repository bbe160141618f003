/*
 * Serializable holder of the signed-in user's profile, membership status, service period and login
 * token. It has getters only, so its values arrive through deserialization or reflection.
 */
package com.dalmeren.common.entity;

import com.dalmeren.common.BaseObject;

/**
 * 登录用户信息，status为NORMAL时是会员，服务期为服务端时间字符串
 */
public class UserInfo extends BaseObject {

    private String nickname;
    private String portrait;
    private String status;
    private String serviceStart;
    private String serviceEnd;
    private String token;

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getStatus() {
        return status;
    }

    public String getServiceStart() {
        return serviceStart;
    }

    public String getServiceEnd() {
        return serviceEnd;
    }

    public String getToken() {
        return token;
    }
}
