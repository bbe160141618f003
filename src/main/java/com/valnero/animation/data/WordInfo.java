/*
 * Holds the style and timing of one word as public fields with getters and setters, and carries it
 * through a Parcel. A Parcel stores no field names, so writeToParcel and the Parcel constructor
 * must list the fields in the same order with the same types. Adding or moving a field in one of
 * them without the other shifts every later read. Booleans are written as ints 1/0, and the two
 * gradient arrays go through as generic Object arrays that are copied back to String[] and Float[]
 * when read.
 */
package com.valnero.animation.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * One word (or character) of a line drawn in per-word mode (render mode 3), with its own style
 * and timing. LineInfo writes its list of words into its parcel.
 */
public class WordInfo implements Parcelable {

    public String text;            // 字
    public float size;             // 字体大小px
    public String color;           // 字体颜色
    public String typeface;        // 字体路径
    public long startTimeMs;       // 开始显示时间
    public long endTimeMs;         // 结束显示时间
    public boolean bold;           // 是否粗体
    public boolean slant;          // 是否斜体
    public boolean underlined;     // 是否下划线
    public boolean solid;          // 是否绘制字体内部
    public int shadowOffsetX;      // 字阴影x偏移
    public int shadowOffsetY;      // 字阴影y偏移
    public float shadowRadius;     // 字阴影范围
    public String shadowColor;     // 字阴影颜色
    public int borderWidth;        // 字描边宽度
    public String borderColor;     // 字描边颜色
    public boolean gradient;       // 是否渐变
    /**
     * May be null; writeArray and readArray carry a null array through, so it reads back as null.
     */
    public String[] gradientColors; // 渐变颜色
    public Float[] gradientPosition; // 渐变区域
    public boolean glow;
    public int spacingX;
    public int spacingY;
    /**
     * select is the last value in the parcel layout, so a new field must be appended in both
     * writeToParcel and the Parcel constructor.
     */
    public boolean select;

    /**
     * Leaves every field at its Java default: null for strings and arrays, 0 for numbers, false
     * for flags.
     */
    public WordInfo() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTypeface() {
        return typeface;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public void setEndTimeMs(long endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isSlant() {
        return slant;
    }

    public void setSlant(boolean slant) {
        this.slant = slant;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    public int getShadowOffsetX() {
        return shadowOffsetX;
    }

    public void setShadowOffsetX(int shadowOffsetX) {
        this.shadowOffsetX = shadowOffsetX;
    }

    public int getShadowOffsetY() {
        return shadowOffsetY;
    }

    public void setShadowOffsetY(int shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public boolean isGradient() {
        return gradient;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    public String[] getGradientColors() {
        return gradientColors;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show up here.
     */
    public void setGradientColors(String[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    public Float[] getGradientPosition() {
        return gradientPosition;
    }

    public void setGradientPosition(Float[] gradientPosition) {
        this.gradientPosition = gradientPosition;
    }

    public void setGlow(boolean glow) {
        this.glow = glow;
    }

    public void setSpacingX(int spacingX) {
        this.spacingX = spacingX;
    }

    public void setSpacingY(int spacingY) {
        this.spacingY = spacingY;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format, and the Parcel constructor reads the values back in
        // exactly this sequence.
        dest.writeString(this.text);
        dest.writeFloat(this.size);
        dest.writeString(this.color);
        dest.writeString(this.typeface);
        dest.writeLong(this.startTimeMs);
        dest.writeLong(this.endTimeMs);
        // Booleans are written as 1 or 0; the reader treats only 1 as true.
        dest.writeInt(this.bold ? 1 : 0);
        dest.writeInt(this.slant ? 1 : 0);
        dest.writeInt(this.underlined ? 1 : 0);
        dest.writeInt(this.solid ? 1 : 0);
        dest.writeInt(this.shadowOffsetX);
        dest.writeInt(this.shadowOffsetY);
        dest.writeFloat(this.shadowRadius);
        dest.writeString(this.shadowColor);
        dest.writeInt(this.borderWidth);
        dest.writeString(this.borderColor);
        dest.writeInt(this.gradient ? 1 : 0);
        // writeArray records each element's type, so the reader gets Object[] back and must copy
        // it into a typed array.
        dest.writeArray(this.gradientColors);
        dest.writeArray(this.gradientPosition);
        dest.writeInt(this.glow ? 1 : 0);
        dest.writeInt(this.spacingX);
        dest.writeInt(this.spacingY);
        dest.writeInt(this.select ? 1 : 0);
    }

    /**
     * Expects the parcel to be positioned at data written by writeToParcel, because it reads the
     * fields in that exact order.
     */
    public WordInfo(Parcel in) {
        this.text = in.readString();
        this.size = in.readFloat();
        this.color = in.readString();
        this.typeface = in.readString();
        this.startTimeMs = in.readLong();
        this.endTimeMs = in.readLong();
        this.bold = in.readInt() == 1;
        this.slant = in.readInt() == 1;
        this.underlined = in.readInt() == 1;
        this.solid = in.readInt() == 1;
        this.shadowOffsetX = in.readInt();
        this.shadowOffsetY = in.readInt();
        this.shadowRadius = in.readFloat();
        this.shadowColor = in.readString();
        this.borderWidth = in.readInt();
        this.borderColor = in.readString();
        this.gradient = in.readInt() == 1;
        // 数组由writeArray写入，需用readArray读出，再复制成对应类型
        Object[] colors = in.readArray(String.class.getClassLoader());
        // Arrays.copyOf with String[].class turns the Object[] into a String[]; for example,
        // {"#FF0000", "#0000FF"} comes back as a String[] holding the same two colours. An element
        // of any other type would throw ArrayStoreException.
        this.gradientColors = colors == null ? null : Arrays.copyOf(colors, colors.length, String[].class);
        Object[] positions = in.readArray(Float.class.getClassLoader());
        // Same conversion for positions. The elements were written as boxed Floats, so each comes
        // back as a Float, and a null element stays null.
        this.gradientPosition = positions == null ? null : Arrays.copyOf(positions, positions.length, Float[].class);
        this.glow = in.readInt() == 1;
        this.spacingX = in.readInt();
        this.spacingY = in.readInt();
        // The last read matches the last write, so the parcel is left just past this word's data.
        this.select = in.readInt() == 1;
    }

    /**
     * The Parcelable contract needs a public static field named CREATOR, which Parcel readers use
     * to rebuild WordInfo objects.
     */
    public static final Creator<WordInfo> CREATOR = new Creator<WordInfo>() {
        public WordInfo createFromParcel(Parcel source) {
            return new WordInfo(source);
        }

        // Returns an array of nulls for the caller to fill.
        public WordInfo[] newArray(int size) {
            return new WordInfo[size];
        }
    };
}
