/*
 * Styling and timing for a single character of a Subtitle. The (index, subtitle) constructor
 * copies the parent's text style and gives the character an equal slice of the parent's time span;
 * Subtitle.splitLetter builds one of these per character. clone makes a shallow field-by-field
 * copy. copy carries the text and most style fields but leaves index, timing, glow, solid, spacing
 * and selection at their defaults. toString renders the object as JSON with Gson.
 */
package com.dalmeren.subtitles.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class SubLetter implements Serializable, Cloneable {

    /**
     * Static fields are already left out of Java serialization and of Gson's default output, so
     * transient has no further effect on these constants.
     */
    public static final transient String DEFAULT_COLOR = "#FEE231";//默认颜色
    public static final transient int DEFAULT_DURATION = 2000;//默认持续时长

    private int index;
    private String text = "";
    private int size = 15;
    private String color = DEFAULT_COLOR;
    private String typeface;
    private long startTimeMs = 0;
    /**
     * Stays -1 unless set. The subtitle constructor also leaves it at -1 when the parent's text is
     * empty.
     */
    private long endTimeMs = -1;

    private boolean bold;
    private boolean underlined;
    private boolean slant;
    private boolean solid;

    private int shadowOffsetX = 5;
    private int shadowOffsetY = 5;
    private float shadowRadius = 0;
    private String shadowColor;

    private int borderWidth;
    private String borderColor;

    private boolean gradient;
    private String[] gradientColors;

    private boolean glow;

    private int spacingX;
    private int spacingY;

    private boolean isSelect = false;

    public SubLetter() {

    }

    /**
     * The subtitle and its text must be non-null, because text length is read directly. An index
     * at or beyond the text length gives an empty text but still receives a time slice. Example: a
     * parent spanning 1000 to 3000 ms with text "abcd" gives a chunk of 500, so index 2 runs 2000
     * to 2500. Integer division drops remainders: 1000 ms over 3 characters gives 333 each, so the
     * last letter ends at 1999, not 2000.
     */
    public SubLetter(int index, Subtitle subtitle) {
        super();
        this.index = index;
        this.text = index < subtitle.getText().length()
                ? String.valueOf(subtitle.getText().charAt(index)) : "";
        this.size = subtitle.getSize();
        this.color = subtitle.getColor();
        this.typeface = subtitle.getTypeface();
        // Guards the division against a zero-length text. In that case startTimeMs and endTimeMs
        // keep their defaults of 0 and -1.
        if (subtitle.getText().length() > 0) {
            // A parent whose end is still -1 gives a negative or zero chunk. For example, start 0,
            // end -1 and 3 characters gives -1 / 3 = 0, so every letter lands at 0..0.
            long chunk = (subtitle.getEndTimeMs() - subtitle.getStartTimeMs()) / subtitle.getText().length();
            this.startTimeMs = subtitle.getStartTimeMs() + index * chunk;
            this.endTimeMs = subtitle.getStartTimeMs() + (index + 1) * chunk;
        }
        this.bold = subtitle.isBold();
        this.slant = subtitle.isSlant();
        this.underlined = subtitle.isUnderlined();
        this.solid = subtitle.isSolid();
        this.shadowOffsetX = subtitle.getShadowOffsetX();
        this.shadowOffsetY = subtitle.getShadowOffsetY();
        this.shadowRadius = subtitle.getShadowRadius();
        this.shadowColor = subtitle.getShadowColor();
        this.borderWidth = subtitle.getBorderWidth();
        this.borderColor = subtitle.getBorderColor();
        this.gradient = subtitle.isGradient();
        // Only the array reference is assigned, so the letter and its parent share one gradient
        // array, and edits to its elements show in both.
        this.gradientColors = subtitle.getGradientColors();
        this.glow = subtitle.isGlow();
        // Spacing is fixed at 10 on both axes whatever the parent's settings are, while letters
        // built by the no-argument constructor or by copy keep 0.
        this.spacingX = 10;
        this.spacingY = 10;
    }

    /**
     * Object.clone copies the fields shallowly, so gradientColors stays shared with the original.
     * The class implements Cloneable, so the catch branch is not reached and the result is
     * non-null.
     */
    @Override
    public Object clone() {
        SubLetter subLetter = null;
        try {
            subLetter = (SubLetter) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return subLetter;
    }

    /**
     * Builds a fresh letter instead of cloning. index and startTimeMs are 0, endTimeMs is -1,
     * glow, solid and isSelect are false, and spacing is 0. The gradient array reference is shared
     * with this letter.
     */
    public SubLetter copy() {
        SubLetter source = new SubLetter();
        source.setSize(getSize());
        source.setBold(isBold());
        source.setUnderlined(isUnderlined());
        source.setSlant(isSlant());
        source.setGradient(isGradient());
        source.setGradientColors(getGradientColors());
        source.setColor(getColor());
        source.setTypeface(getTypeface());
        source.setShadowRadius(getShadowRadius());
        source.setShadowOffsetX(getShadowOffsetX());
        source.setShadowOffsetY(getShadowOffsetY());
        source.setShadowColor(getShadowColor());
        source.setText(getText());
        source.setBorderWidth(getBorderWidth());
        source.setBorderColor(getBorderColor());
        return source;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public String getColor() {
        return color;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }

    /**
     * 获取渐变颜色
     */
    public String[] getGradientColors() {
        return gradientColors;
    }

    /**
     * 获取对话文字所在索引
     */
    public int getIndex() {
        return index;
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

    public int getSpacingX() {
        return spacingX;
    }

    public int getSpacingY() {
        return spacingY;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public String getText() {
        return text;
    }

    public String getTypeface() {
        return typeface;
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

    public boolean isSelect() {
        return isSelect;
    }

    public boolean isSlant() {
        return slant;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isUnderlined() {
        return underlined;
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

    public void setColor(String color) {
        this.color = color;
    }

    public void setEndTimeMs(long endTimeMs) {
        this.endTimeMs = endTimeMs;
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

    public void setIndex(int index) {
        this.index = index;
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

    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    public void setSpacingX(int spacingX) {
        this.spacingX = spacingX;
    }

    public void setSpacingY(int spacingY) {
        this.spacingY = spacingY;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

    public void setUnderlined(boolean isUnderlined) {
        this.underlined = isUnderlined;
    }

    /**
     * A new Gson instance is made on each call. The JSON includes every non-static, non-transient
     * field, including isSelect.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
