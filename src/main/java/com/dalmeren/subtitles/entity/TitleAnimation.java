/*
 * Animation settings attached to a Subtitle. It stores an id and a length in seconds for the
 * appear and disappear phases, and an id and an interval in seconds for the looping phase. Every
 * field is a primitive, so clone produces a fully independent copy. toString renders the settings
 * as JSON with Gson.
 */
package com.dalmeren.subtitles.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class TitleAnimation implements Serializable, Cloneable {
    private int appearAnimationId;//出现动画ID
    private float appearAnimationDurationS;//出现动画时长
    private int disappearAnimationId;//消失动画
    private float disappearAnimationDurationS;

    private int circleAnimationId;//循环动画ID
    private float circleAnimationIntervalS;//循环时间间隔

    /**
     * Every id starts at -1 and every duration or interval at 1 second. A Subtitle's default
     * TitleAnimation therefore begins with these values.
     */
    public TitleAnimation() {
        appearAnimationId = -1;
        appearAnimationDurationS = 1;
        disappearAnimationId = -1;
        disappearAnimationDurationS = 1;
        circleAnimationId = -1;
        circleAnimationIntervalS = 1;
    }

    /**
     * All fields are primitives, so this shallow copy shares nothing with the original.
     * Subtitle.clone does not call it, so a cloned Subtitle still points at the same
     * TitleAnimation.
     */
    @Override
    public Object clone() {
        TitleAnimation titleAnimation = null;
        try {
            titleAnimation = (TitleAnimation) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return titleAnimation;
    }

    public float getAppearAnimationDurationS() {
        return appearAnimationDurationS;
    }

    public int getAppearAnimationId() {
        return appearAnimationId;
    }

    public int getCircleAnimationId() {
        return circleAnimationId;
    }

    public float getCircleAnimationIntervalS() {
        return circleAnimationIntervalS;
    }

    public float getDisappearAnimationDurationS() {
        return disappearAnimationDurationS;
    }

    public int getDisappearAnimationId() {
        return disappearAnimationId;
    }

    public void setAppearAnimationDurationS(float appearAnimationDurationS) {
        this.appearAnimationDurationS = appearAnimationDurationS;
    }

    public void setAppearAnimationId(int appearAnimationId) {
        this.appearAnimationId = appearAnimationId;
    }

    public void setCircleAnimationId(int circleAnimationId) {
        this.circleAnimationId = circleAnimationId;
    }

    public void setCircleAnimationIntervalS(float circleAnimationIntervalS) {
        this.circleAnimationIntervalS = circleAnimationIntervalS;
    }

    public void setDisappearAnimationDurationS(float disappearAnimationDurationS) {
        this.disappearAnimationDurationS = disappearAnimationDurationS;
    }

    public void setDisappearAnimationId(int disappearAnimationId) {
        this.disappearAnimationId = disappearAnimationId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
