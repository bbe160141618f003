package com.dorteto.shouhui.entity;

import com.dalmeren.common.BaseObject;

/**
 * Profile fields the user edits: nickname and portrait URL.
 */
public class UserInfoBody extends BaseObject {

    private String nickname;
    private String portrait;

    /**
     * ProfileActivity sends the stored portrait here when only the nickname changes.
     */
    public UserInfoBody(String nickname, String portrait) {
        this.nickname = nickname;
        this.portrait = portrait;
    }
}
