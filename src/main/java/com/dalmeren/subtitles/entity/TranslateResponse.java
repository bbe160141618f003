/*
 * Server response wrapper extending Result, whose data field carries the TextTranslate payload of
 * a translation call.
 */
package com.dalmeren.subtitles.entity;

import com.dalmeren.request.Result;

public class TranslateResponse extends Result {
    private TextTranslate data;

    public TextTranslate getData() {
        return data;
    }

    public void setData(TextTranslate data) {
        this.data = data;
    }
}
