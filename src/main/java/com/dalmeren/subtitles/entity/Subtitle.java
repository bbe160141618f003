/*
 * One subtitle on the timeline: its text, style, timing in milliseconds, animation settings, and a
 * list of SubLetter entries, one per character. New instances get the id "sid_" + UID.nextId(),
 * and convertToSubtitle and create build default-styled instances from lyric lines or from a start
 * time. splitLetter rebuilds subLetters from the current text, style and timing. Letters are
 * snapshots, so editing the subtitle later leaves them unchanged until splitLetter runs again.
 * clone deep-copies only the letter list; other reference fields stay shared.
 */
package com.dalmeren.subtitles.entity;

import android.text.TextUtils;

import com.dalmeren.util.UID;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Subtitle implements Serializable, Cloneable {

    public static final transient String DEFAULT_COLOR = "#FEE231";//默认颜色
    public static final transient int DEFAULT_DURATION = 2000;//默认持续时长
    public static final transient int DEFAULT_SHADOW_RADIUS = 5;//默认阴影弥散

    private String id;//唯一id
    private String text = "";
    private int size = 15;
    private String mask;
    private String color = DEFAULT_COLOR;
    private String emojiColor;
    private int type;
    private String typeface;
    private long startTimeMs = 0;
    /**
     * -1 marks an end time that was never set; both create and convertToSubtitle assign a real
     * value.
     */
    private long endTimeMs = -1;

    private boolean bold;
    private boolean underlined;
    private boolean slant;
    private boolean solid;
    private boolean isforeign;
    private boolean vertical;

    private int shadowOffsetX = 5;
    private int shadowOffsetY = 5;
    private float shadowRadius = 0;
    private String shadowColor = "#FFFFFF";

    private boolean glow;
    private int effectType;

    private boolean karaoke;
    private String karaokeColors[];

    private int alignX;
    private int alignY;

    /**
     * Starts at 1, while alignX and alignY start at 0.
     */
    private int captionAlignIndex = 1;

    private int borderWidth;
    private String borderColor;

    private boolean gradient;
    private String[] gradientColors;
    private float[] gradientPosition;

    private boolean isSelect = false;
    private boolean hide = false;

    private long snippetId;//片元
    private String titleTemplateId;//字幕模板
    /**
     * Starts as an empty list rather than null, so splitLetter and clone can call clear, add and
     * size on it directly.
     */
    private List<SubLetter> subLetters = new ArrayList<>();//文字具体发音的时长

    /**
     * Each subtitle starts with its own TitleAnimation whose animation ids are all -1.
     */
    private TitleAnimation titleAnimation = new TitleAnimation();

    private String foreign = "";

    private boolean isWordEdit = false;

    private int renderMode = 0;

    private float wordMargin = 0;

    /**
     * Every instance made this way gets a fresh id from UID, so two subtitles built from the same
     * data still differ by id.
     */
    public Subtitle() {
        id = "sid_" + UID.nextId();
    }

    /**
     * Uses the given id as-is, with no prefix and no null check.
     */
    public Subtitle(String id) {
        this.id = id;
    }

    /**
     * A null or empty input gives an empty list, never null. Output order follows input order.
     * Each lyric line gives one subtitle with a new id, the line's word and its start and end
     * times. Size, colour, type and orientation are set to the same values the field defaults
     * already hold.
     */
    public static List<Subtitle> convertToSubtitle(List<LyricLine> lyricLines) {
        List<Subtitle> subtitles = new ArrayList<>();
        if (lyricLines != null && !lyricLines.isEmpty()) {
            for (LyricLine lyricLine : lyricLines) {
                Subtitle subtitle = new Subtitle();
                subtitle.setText(lyricLine.getWord());
                subtitle.setSize(15);
                subtitle.setColor(Subtitle.DEFAULT_COLOR);
                subtitle.setType(0);
                subtitle.setVertical(false);
                subtitle.setStartTimeMs(lyricLine.getStartTime());
                subtitle.setEndTimeMs(lyricLine.getEndTime());
                subtitles.add(subtitle);
            }
        }
        return subtitles;
    }

    /**
     * 创建新字幕
     */
    public static Subtitle create(long startTimeMs) {
        Subtitle subtitle = new Subtitle();
        subtitle.setStartTimeMs(startTimeMs);
        subtitle.setEndTimeMs(startTimeMs + 2000);
        subtitle.setSize(15);
        return subtitle;
    }

    /**
     * super.clone copies every field shallowly, including id, so the copy has the same id as the
     * original. The letter list is then replaced with a new list of cloned letters, so changing a
     * letter in the copy leaves the original alone. titleAnimation, the gradient arrays and
     * karaokeColors are still shared.
     */
    @Override
    public Object clone() {
        Subtitle subtitle = null;
        try {
            subtitle = (Subtitle) super.clone();
            List<SubLetter> brothers = new ArrayList<>();
            for (int i = 0; i < subLetters.size(); i++) {
                brothers.add((SubLetter) subLetters.get(i).clone());
            }
            subtitle.setSubLetters(brothers);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return subtitle;
    }

    public int getAlignX() {
        return alignX;
    }

    public int getAlignY() {
        return alignY;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getCaptionAlignIndex() {
        return captionAlignIndex;
    }

    public String getColor() {
        return color;
    }

    public int getEffectType() {
        return effectType;
    }

    public String getEmojiColor() {
        return emojiColor;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }

    public String getForeign() {
        return foreign;
    }

    public String[] getGradientColors() {
        return gradientColors;
    }

    public float[] getGradientPosition() {
        return gradientPosition;
    }

    public String getId() {
        return id;
    }

    public String[] getKaraokeColors() {
        return karaokeColors;
    }

    public String getMask() {
        return mask;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public int getShadowOffsetX() {
        return shadowOffsetX;
    }

    public int getShadowOffsetY() {
        return shadowOffsetY;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public int getSize() {
        return size;
    }

    public long getSnippetId() {
        return snippetId;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public List<SubLetter> getSubLetters() {
        return subLetters;
    }

    public String getText() {
        return text;
    }

    public TitleAnimation getTitleAnimation() {
        return titleAnimation;
    }

    public String getTitleTemplateId() {
        return titleTemplateId;
    }

    public int getType() {
        return type;
    }

    public String getTypeface() {
        return typeface;
    }

    public float getWordMargin() {
        return wordMargin;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isGlow() {
        return glow;
    }

    public boolean isGradient() {
        return gradient;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isKaraoke() {
        return karaoke;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public boolean isSlant() {
        return slant;
    }

    public boolean isSolid() {
        return solid;
    }

    /**
     * 是否字幕太接近
     */
    public boolean isTooClose(long time) {
        // The window is open at both ends, 500 ms either side of the start. Example: with a start
        // of 3000, a time of 2501 or 3499 is too close, while 2500 or 3500 is not.
        return (time > startTimeMs - 500) && (time < startTimeMs + 500);
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public boolean isVertical() {
        return vertical;
    }

    public boolean isWordEdit() {
        return isWordEdit;
    }

    public boolean isforeign() {
        return isforeign;
    }

    public void setAlignX(int alignX) {
        this.alignX = alignX;
    }

    public void setAlignY(int alignY) {
        this.alignY = alignY;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setCaptionAlignIndex(int captionAlignIndex) {
        this.captionAlignIndex = captionAlignIndex;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setEmojiColor(String emojiColor) {
        this.emojiColor = emojiColor;
    }

    public void setEndTimeMs(long endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    public void setForeign(String foreign) {
        this.foreign = foreign;
    }

    public void setGlow(boolean glow) {
        this.glow = glow;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    /**
     * 设置渐变色
     */
    public void setGradientColors(String[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    public void setGradientPosition(float[] gradientPosition) {
        this.gradientPosition = gradientPosition;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsforeign(boolean isForeign) {
        this.isforeign = isForeign;
    }

    public void setKaraoke(boolean karaoke) {
        this.karaoke = karaoke;
    }

    public void setKaraokeColors(String[] karaokeColors) {
        this.karaokeColors = karaokeColors;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowOffsetX(int shadowOffsetX) {
        this.shadowOffsetX = shadowOffsetX;
    }

    public void setShadowOffsetY(int shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSlant(boolean slant) {
        this.slant = slant;
    }

    public void setSnippetId(long snippetId) {
        this.snippetId = snippetId;
    }

    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public void setSubLetters(List<SubLetter> subLetters) {
        this.subLetters = subLetters;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * 按偏移量平移字幕时间, 时长不变
     */
    public void setTimeOffset(long offset) {
        long currentDuration = endTimeMs - startTimeMs;
        startTimeMs += offset;
        endTimeMs = startTimeMs + currentDuration;
    }

    public void setTitleAnimation(TitleAnimation titleAnimation) {
        this.titleAnimation = titleAnimation;
    }

    public void setTitleTemplateId(String titleTemplateId) {
        this.titleTemplateId = titleTemplateId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

    public void setUnderlined(boolean isUnderlined) {
        this.underlined = isUnderlined;
    }

    public void setVertical(boolean isVertical) {
        this.vertical = isVertical;
    }

    public void setWordEdit(boolean wordEdit) {
        isWordEdit = wordEdit;
    }

    public void setWordMargin(float wordMargin) {
        this.wordMargin = wordMargin;
    }

    /**
     * A null or empty text leaves the existing letters untouched. Otherwise the list is cleared
     * and refilled with one letter per UTF-16 char, so a character outside the Basic Multilingual
     * Plane yields two entries. Each letter reads this subtitle's style and timing at the moment
     * of the call.
     */
    public void splitLetter() {
        if (!TextUtils.isEmpty(text)) {
            subLetters.clear();
            for (int i = 0; i < text.length(); i++) {
                subLetters.add(new SubLetter(i, this));
            }
        }
    }

    @Override
    public String toString() {
        // The JSON includes the nested subLetters and titleAnimation as well as every other
        // instance field.
        return new Gson().toJson(this);
    }
}
