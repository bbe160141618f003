/*
 * Translation result holding only the translated text, which is read-only.
 */
package com.dalmeren.subtitles.entity;

import com.dalmeren.common.BaseObject;

/**
 * 翻译结果：译文。
 */
public class TextTranslate extends BaseObject {
    private String destination;

    public String getDestination() {
        return destination;
    }
}
