/*
 * A serializable pair of an int kind code, with TYPE_ constants naming the kinds, and a string
 * value read according to that kind; AV keeps one as its main background and one as its rongTu
 * background.
 */
package com.dalmeren.subtitles.entity;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class AVBackground implements Serializable {
    private int type;
    private String value;

    public static final int TYPE_COLOR = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_RONGTU = 3;
    public static final int TYPE_GIF = 4;
    public static final int TYPE_MV = 5;
    public static final int TYPE_FILTER = 6;


    public AVBackground() {

    }
    public AVBackground(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Sets both fields in one call so kind and value change together.
     */
    public void set(int type, String value){
        this.type = type;
        this.value = value;
    }

}
