/*
 * Parameter body for a translation request holding the text to translate plus target and source
 * language codes; toString turns it into JSON with a plain Gson instance.
 */
package com.dalmeren.subtitles.entity;

import com.dalmeren.request.ReqParamBody;
import com.google.gson.Gson;

public class TranslateRequest implements ReqParamBody {

    private String source;//待翻译的文本
    private String toLang;//目标语言
    /**
     * All three fields are null until set, and a default Gson leaves null fields out, so an unset
     * fromLang is absent from the JSON.
     */
    private String fromLang;//来源语言

    public String getFromLang() {
        return fromLang;
    }

    public String getSource() {
        return source;
    }

    public String getToLang() {
        return toLang;
    }

    public void setFromLang(String fromLang) {
        this.fromLang = fromLang;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setToLang(String toLang) {
        this.toLang = toLang;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
