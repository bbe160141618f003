/*
 * Bean for one effect entry, with plain getters and setters. It holds catalogue fields such as
 * category, title, rank and version, preview image and video URLs, a duration, a VIP flag and the
 * URL of its source package.
 */
package com.dalmeren.effect.model;

import android.text.TextUtils;

import com.dalmeren.common.BaseObject;

public class EffectItem extends BaseObject{
    private String id;
    private String categoryId;
    private String categoryName;
    private String title;
    private String desc;
    private int version;
    private String rule;
    private int rank;
    private String imageUrl;
    private String videoUrl;
    private int isFree;//1表示VIP素材
    private int duration;

    private String sourceUrl;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDesc() {
        return desc;
    }

    public int getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIsFree() {
        return isFree;
    }

    public int getRank() {
        return rank;
    }

    public String getRule() {
        return rule;
    }

    /**
     * Returns the file name of sourceUrl without its directory or extension, taken between the
     * last slash and the last dot. For example, "effects/sparkle.zip" gives "sparkle". "clip.mp4",
     * which has no slash, gives "clip" because lastIndexOf returns -1 and the start becomes 0. A
     * non-empty URL needs a dot after its last slash, otherwise substring gets an end before its
     * start and throws. Null or empty gives "".
     */
    public String getSource() {
        return TextUtils.isEmpty(sourceUrl)?"":sourceUrl.substring(sourceUrl.lastIndexOf("/")+1,sourceUrl.lastIndexOf("."));
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getVersion() {
        return version;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isVip()
    {
        // Only the exact value 1 counts as VIP; any other value, including the default 0, means
        // not VIP.
        return isFree==1;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
