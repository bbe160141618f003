package com.dorteto.shouhui.entity;

import com.dalmeren.common.BaseObject;

/**
 * Body of the feedback request: the user's text and an optional contact.
 */
public class FeedbackBody extends BaseObject {

    private String content;
    private String contact;

    /**
     * Both values are stored as given, with no trimming or checks.
     */
    public FeedbackBody(String content, String contact) {
        this.content = content;
        this.contact = contact;
    }
}
