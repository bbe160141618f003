/*
 * Holds every style, timing, layout and animation setting of one caption line as public mutable
 * fields with matching getters and setters, and moves it between Android components through
 * Parcelable. copy builds a new instance field by field. writeToParcel and the Parcel constructor
 * stream a fixed subset of fields in one shared order. Neither path is a full deep copy: copy
 * hands over the arrays and the word list by reference, and the parcel stream leaves out the
 * caption options, align index, cut position and word margin.
 */
package com.valnero.animation.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.valnero.animation.captions.CaptionOptions;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Callers may set fields directly or through setters, and no setter checks its input, so null
 * strings, null arrays and negative sizes are stored as given.
 */
public class LineInfo implements Parcelable {

    public String id;          // 标识
    public String str;         // 字符串内容
    public int textSize;       // 文字大小
    public long beginTime;     // 出现时间（ms）
    public long duration;      // 显示时长（ms）
    public boolean selected;   // 是否被选中

    public String textColor;   // 字体颜色
    public float shadowRadius; // 阴影半径
    public String shadowColor; // 阴影颜色
    public int shadowOffsetX;  // 阴影X轴偏移
    public int shadowOffsetY;  // 阴影Y轴偏移

    public String fontPath;    // 字体路径
    public boolean bold;       // 是否粗体
    public boolean slant;      // 是否倾斜体
    public boolean underlined; // 是否底线

    public boolean gradient;           // 是否使用颜色渐变
    public String[] gradientColors;    // 颜色渐变
    public Float[] gradientPosition;   // 渐变区域

    public int borderWidth;    // 描边宽度
    public String borderColor; // 描边颜色
    public boolean karaoke;    // 是否karaoke效果
    public String[] karaokeColors;
    public String backgroundTemplate; // 背景框类型
    public boolean vertical;   // 是否竖排
    public String emojiColor;

    public boolean isTitle = false;  //是否为标题
    public boolean mIsForeign = false;  //是否为外文

    public CaptionOptions mCaptionOptions; //特殊字幕对象

    /**
     * Starts as an empty list, not null, but setWordInfos and the Parcel constructor replace it
     * with whatever list they are handed, null included.
     */
    public ArrayList<WordInfo> mWordInfos = new ArrayList<>();

    /**
     * No setter checks this value, and both copy and the parcel carry it unchanged.
     */
    public int renderMode;

    /**
     * Starts at 1 and is copied by copy, but it is never written to the parcel, so an instance
     * rebuilt from a Parcel always has 1 here.
     */
    public int captionAlignIndex=1;

    /**
     * Like captionAlignIndex, cutPos and wordMargin survive copy but not a Parcel round trip,
     * where they come back as -1 and 0.
     */
    public int cutPos = -1;
    public float wordMargin = 0;

    /**
     * 出场动画
     */
    public int appearAnimationId = -1;
    /**
     * The animation ids start at -1 and the durations and interval at 1.0; unlike the layout
     * fields above, all six animation fields are both copied and parceled.
     */
    public float appearAnimationDurationS = 1.0F;
    /**
     * 消失动画
     */
    public int disappearAnimationId = -1;
    public float disappearAnimationDurationS = 1.0F;


    /**
     * 曲线动画
     */
    public int circleAnimationId = -1;
    public float circleAnimationIntervalS = 1.0F;

    public LineInfo() {
    }

    /**
     * Returns a new instance with every field taken from lineInfo, which must not be null.
     * Primitive and String fields are independent after the copy because strings are immutable.
     * The gradient and karaoke color arrays, gradientPosition and mWordInfos are the same objects
     * in both instances, so changing an element or adding a word through one is seen by the other.
     * Only the caption options get their own copy.
     */
    public static LineInfo copy(LineInfo lineInfo) {
        LineInfo info = new LineInfo();
        info.setId(lineInfo.getId());
        info.setStr(lineInfo.getStr());
        info.setTextSize(lineInfo.getTextSize());
        info.setBeginTime(lineInfo.getBeginTime());
        info.setDuration(lineInfo.getDuration());
        info.setSelected(lineInfo.isSelected());
        info.setTextColor(lineInfo.getTextColor());
        info.setShadowRadius(lineInfo.getShadowRadius());
        info.setShadowColor(lineInfo.getShadowColor());
        info.setShadowOffsetX(lineInfo.getShadowOffsetX());
        info.setShadowOffsetY(lineInfo.getShadowOffsetY());

        info.setFontPath(lineInfo.getFontPath());
        info.setBold(lineInfo.isBold());
        info.setSlant(lineInfo.isSlant());
        info.setUnderlined(lineInfo.isUnderlined());
        info.setGradient(lineInfo.isGradient());
        info.setGradientColors(lineInfo.getGradientColors());
        info.setVertical(lineInfo.isVertical());
        info.setBorderWidth(lineInfo.getBorderWidth());
        info.setBorderColor(lineInfo.getBorderColor());
        info.setKaraoke(lineInfo.isKaraoke());
        info.setKaraokeColors(lineInfo.getKaraokeColors());
        info.setBackgroundTemplate(lineInfo.getBackgroundTemplate());
        info.setEmojiColor(lineInfo.getEmojiColor());

        info.setTitle(lineInfo.isTitle);
        // When the source has no caption options, this step is skipped and the new instance keeps
        // its default null; otherwise the options' own copy decides how deep the duplication goes.
        if (lineInfo.getCaptionOptions() != null)
            info.setCaptionOptions(lineInfo.getCaptionOptions().copy());
        info.setIsForeign(lineInfo.isForeign());
        // Passes the same list object, so both lines share one word list from here on.
        info.setWordInfos(lineInfo.getWordInfos());

        info.setRenderMode(lineInfo.getRenderMode());
        info.setGradientPosition(lineInfo.getGradientPosition());

        info.setAppearAnimationId(lineInfo.getAppearAnimationId());
        info.setAppearAnimationDurationS(lineInfo.getAppearAnimationDurationS());
        info.setDisappearAnimationId(lineInfo.getDisappearAnimationId());
        info.setDisappearAnimationDurationS(lineInfo.getDisappearAnimationDurationS());
        info.setCircleAnimationId(lineInfo.getCircleAnimationId());
        info.setCircleAnimationIntervalS(lineInfo.getCircleAnimationIntervalS());
        info.setWordMargin(lineInfo.getWordMargin());
        info.setCaptionAlignIndex(lineInfo.getCaptionAlignIndex());
        info.setCutPos(lineInfo.getCutPos());

        return info;
    }

    @Override
    public String toString() {
        // The arrays are concatenated in their default Object form, so gradientColors,
        // karaokeColors and gradientPosition print as a type and hash rather than as their
        // contents. mCaptionOptions, captionAlignIndex, cutPos and wordMargin are not printed.
        return "LineInfo{" +
                "id='" + id + "'" +
                "str='" + str + '\'' +
                ", textSize=" + textSize +
                ", beginTime=" + beginTime +
                ", duration=" + duration +
                ", selected=" + selected +
                ", textColor=" + textColor +
                ", shadowRadius=" + shadowRadius +
                ", shadowColor=" + shadowColor +
                ", shadowOffsetX=" + shadowOffsetX +
                ", shadowOffsetY=" + shadowOffsetY +
                ", fontPath=" + fontPath +
                ", bold=" + bold +
                ", slant=" + slant +
                ", underlined=" + underlined +
                ", gradient=" + gradient +
                ", gradientColors=" + gradientColors +
                ", borderWidth=" + borderWidth +
                ", borderColor=" + borderColor +
                ", karaoke=" + karaoke +
                ", karaokeColors=" + karaokeColors +
                ", backgroundTemplate=" + backgroundTemplate +
                ", vertical=" + vertical +
                ", emojiColor=" + emojiColor +
                ", isTitle=" + isTitle +
                ", mIsForeign=" + mIsForeign +
                ", mWordInfos=" + mWordInfos +
                ", renderMode=" + renderMode +
                ", gradientPosition=" + gradientPosition +
                ", appearAnimationId=" + appearAnimationId +
                ", appearAnimationDurationS=" + appearAnimationDurationS +
                ", disappearAnimationId=" + disappearAnimationId +
                ", disappearAnimationDurationS=" + disappearAnimationDurationS +
                ", circleAnimationId=" + circleAnimationId +
                ", circleAnimationIntervalS=" + circleAnimationIntervalS +
                '}';
    }

    public float getAppearAnimationDurationS() {
        return appearAnimationDurationS;
    }

    public void setAppearAnimationDurationS(float appearAnimationDurationS) {
        this.appearAnimationDurationS = appearAnimationDurationS;
    }

    public int getAppearAnimationId() {
        return appearAnimationId;
    }

    public void setAppearAnimationId(int appearAnimationId) {
        this.appearAnimationId = appearAnimationId;
    }

    public String getBackgroundTemplate() {
        return this.backgroundTemplate;
    }

    public long getBeginTime() {
        return this.beginTime;
    }

    public String getBorderColor() {
        return this.borderColor;
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public int getCaptionAlignIndex() {
        return captionAlignIndex;
    }

    public void setCaptionAlignIndex(int captionAlignIndex) {
        this.captionAlignIndex = captionAlignIndex;
    }

    public CaptionOptions getCaptionOptions() {
        return this.mCaptionOptions;
    }

    public int getCircleAnimationId() {
        return circleAnimationId;
    }

    public void setCircleAnimationId(int circleAnimationId) {
        this.circleAnimationId = circleAnimationId;
    }

    public float getCircleAnimationIntervalS() {
        return circleAnimationIntervalS;
    }

    public void setCircleAnimationIntervalS(float circleAnimationIntervalS) {
        this.circleAnimationIntervalS = circleAnimationIntervalS;
    }

    public int getCutPos() {
        return cutPos;
    }

    public void setCutPos(int cutPos) {
        this.cutPos = cutPos;
    }

    public float getDisappearAnimationDurationS() {
        return disappearAnimationDurationS;
    }

    public void setDisappearAnimationDurationS(float disappearAnimationDurationS) {
        this.disappearAnimationDurationS = disappearAnimationDurationS;
    }

    public int getDisappearAnimationId() {
        return disappearAnimationId;
    }

    public void setDisappearAnimationId(int disappearAnimationId) {
        this.disappearAnimationId = disappearAnimationId;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getEmojiColor() {
        return this.emojiColor;
    }

    public String getFontPath() {
        return this.fontPath;
    }

    public String[] getGradientColors() {
        return this.gradientColors;
    }

    public Float[] getGradientPosition() {
        return this.gradientPosition;
    }

    public String getId() {
        return this.id;
    }

    public String[] getKaraokeColors() {
        return karaokeColors;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public String getShadowColor() {
        return this.shadowColor;
    }

    public int getShadowOffsetX() {
        return this.shadowOffsetX;
    }

    public int getShadowOffsetY() {
        return this.shadowOffsetY;
    }

    public float getShadowRadius() {
        return this.shadowRadius;
    }

    public String getStr() {
        return this.str;
    }

    public String getTextColor() {
        return this.textColor;
    }

    public int getTextSize() {
        return this.textSize;
    }

    /**
     * Returns the live list, not a copy; adding or removing words here changes this line and every
     * instance that copy made from it.
     */
    public ArrayList<WordInfo> getWordInfos() {
        return this.mWordInfos;
    }

    /**
     * Stores the given list itself, so the caller keeps sharing it.
     */
    public void setWordInfos(ArrayList<WordInfo> infos) {
        this.mWordInfos = infos;
    }

    public float getWordMargin() {
        return wordMargin;
    }

    public void setWordMargin(float wordMargin) {
        this.wordMargin = wordMargin;
    }

    public boolean isBold() {
        return this.bold;
    }

    public boolean isForeign() {
        return this.mIsForeign;
    }

    public boolean isGradient() {
        return gradient;
    }

    public boolean isKaraoke() {
        return this.karaoke;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isSlant() {
        return this.slant;
    }

    public boolean isTitle() {
        return this.isTitle;
    }

    public boolean isUnderlined() {
        return this.underlined;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setBackgroundTemplate(String str) {
        this.backgroundTemplate = str;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setBorderColor(String color) {
        this.borderColor = color;
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
    }

    public void setCaptionOptions(CaptionOptions captionOptions) {
        this.mCaptionOptions = captionOptions;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEmojiColor(String emojiColor) {
        this.emojiColor = emojiColor;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setGradient(boolean enable) {
        this.gradient = enable;
    }

    public void setGradientColors(String[] colors) {
        this.gradientColors = colors;
    }

    public void setGradientPosition(Float[] pos) {
        this.gradientPosition = pos;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsForeign(boolean isForeign) {
        this.mIsForeign = isForeign;
    }

    public void setKaraoke(boolean karaoke) {
        this.karaoke = karaoke;
    }

    public void setKaraokeColors(String[] colors) {
        this.karaokeColors = colors;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void setSelected(boolean b) {
        this.selected = b;
    }

    public void setShadowColor(String color) {
        this.shadowColor = color;
    }

    public void setShadowOffsetX(int offset) {
        this.shadowOffsetX = offset;
    }

    public void setShadowOffsetY(int offset) {
        this.shadowOffsetY = offset;
    }

    public void setShadowRadius(float radius) {
        this.shadowRadius = radius;
    }

    public void setSlant(boolean slant) {
        this.slant = slant;
    }

    public void setStr(String s) {
        this.str = s;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public void setUnderlined(boolean enable) {
        this.underlined = enable;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * 0 means no special objects such as file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format. The Parcel constructor reads the same fields in
        // the same order and with the same types, so adding, removing or reordering a field needs
        // the same change in both places, or every later read shifts. mCaptionOptions,
        // captionAlignIndex, cutPos and wordMargin are not written.
        dest.writeString(this.id);
        dest.writeString(this.str);
        dest.writeInt(this.textSize);
        dest.writeLong(this.beginTime);
        dest.writeLong(this.duration);
        // selected is the only boolean written as a byte; every later boolean goes out as an int,
        // 1 or 0, and the reader mirrors each choice.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.textColor);
        dest.writeFloat(this.shadowRadius);
        dest.writeString(this.shadowColor);
        dest.writeInt(this.shadowOffsetX);
        dest.writeInt(this.shadowOffsetY);

        dest.writeString(this.fontPath);
        dest.writeInt(this.bold ? 1 : 0);
        dest.writeInt(this.slant ? 1 : 0);
        dest.writeInt(this.underlined ? 1 : 0);
        dest.writeInt(this.gradient ? 1 : 0);
        // writeArray tags each element with its type and writes null as a marker, so a null array
        // comes back as null; the reader must use readArray, since readStringArray expects a
        // different layout.
        dest.writeArray(this.gradientColors);
        dest.writeInt(this.borderWidth);
        dest.writeString(this.borderColor);
        dest.writeInt(this.karaoke ? 1 : 0);
        dest.writeArray(this.karaokeColors);
        dest.writeString(this.backgroundTemplate);
        dest.writeInt(this.vertical ? 1 : 0);
        dest.writeString(this.emojiColor);
        dest.writeInt(this.isTitle ? 1 : 0);
        dest.writeInt(this.mIsForeign ? 1 : 0);
        // writeList writes each WordInfo through Parcel.writeValue, so WordInfo must be a type
        // that method accepts; a null list reads back as null.
        dest.writeList(this.mWordInfos);
        dest.writeInt(this.renderMode);
        dest.writeArray(this.gradientPosition);

        dest.writeInt(this.appearAnimationId);
        dest.writeFloat(this.appearAnimationDurationS);
        dest.writeInt(this.disappearAnimationId);
        dest.writeFloat(this.disappearAnimationDurationS);
        dest.writeInt(this.circleAnimationId);
        dest.writeFloat(this.circleAnimationIntervalS);
    }

    /**
     * Rebuilds an instance from a stream written by writeToParcel. Fields missing from the stream
     * keep their initializer values: captionAlignIndex 1, cutPos -1, wordMargin 0 and a null
     * mCaptionOptions.
     */
    public LineInfo(Parcel in) {
        this.id = in.readString();
        this.str = in.readString();
        this.textSize = in.readInt();
        this.beginTime = in.readLong();
        this.duration = in.readLong();
        // Any nonzero byte reads as true, while the int-coded booleans below are true only for
        // exactly 1.
        this.selected = in.readByte() != 0;
        this.textColor = in.readString();
        this.shadowRadius = in.readFloat();
        this.shadowColor = in.readString();
        this.shadowOffsetX = in.readInt();
        this.shadowOffsetY = in.readInt();

        this.fontPath = in.readString();
        this.bold = in.readInt() == 1;
        this.slant = in.readInt() == 1;
        this.underlined = in.readInt() == 1;
        this.gradient = in.readInt() == 1;
        // 数组由writeArray写入，需用readArray读出
        Object[] gradientColorValues = in.readArray(String.class.getClassLoader());
        // readArray returns an Object[], which cannot be cast to String[], so Arrays.copyOf copies
        // it into a new String[]. For example, an array written as {"x", "y"} comes back as a
        // String[] of length 2, and null stays null.
        this.gradientColors = gradientColorValues == null ? null : Arrays.copyOf(gradientColorValues, gradientColorValues.length, String[].class);
        this.borderWidth = in.readInt();
        this.borderColor = in.readString();
        this.karaoke = in.readInt() == 1;
        Object[] karaokeColorValues = in.readArray(String.class.getClassLoader());
        this.karaokeColors = karaokeColorValues == null ? null : Arrays.copyOf(karaokeColorValues, karaokeColorValues.length, String[].class);
        this.backgroundTemplate = in.readString();
        this.vertical = in.readInt() == 1;
        this.emojiColor = in.readString();
        this.isTitle = in.readInt() == 1;
        this.mIsForeign = in.readInt() == 1;
        // readArrayList rebuilds the elements with WordInfo's class loader and returns null when a
        // null list was written, replacing the empty list set by the field initializer.
        this.mWordInfos = in.readArrayList(WordInfo.class.getClassLoader());
        this.renderMode = in.readInt();
        Object[] gradientPositionValues = in.readArray(Float.class.getClassLoader());
        // The same Object[]-to-typed-array step as for the color arrays, here into Float[], so the
        // values stay boxed and null entries survive.
        this.gradientPosition = gradientPositionValues == null ? null : Arrays.copyOf(gradientPositionValues, gradientPositionValues.length, Float[].class);

        this.appearAnimationId = in.readInt();
        this.appearAnimationDurationS = in.readFloat();
        this.disappearAnimationId = in.readInt();
        this.disappearAnimationDurationS = in.readFloat();
        this.circleAnimationId = in.readInt();
        this.circleAnimationIntervalS = in.readFloat();
    }

    /**
     * Lets Android rebuild single LineInfo objects and arrays of them; createFromParcel delegates
     * to the Parcel constructor, so it depends on writeToParcel's field order.
     */
    public static final Creator<LineInfo> CREATOR = new Creator<LineInfo>() {
        public LineInfo createFromParcel(Parcel source) {
            return new LineInfo(source);
        }

        public LineInfo[] newArray(int size) {
            return new LineInfo[size];
        }
    };

    /**
     * Values for renderMode; the field's initial value 0 equals RENDER_MODE_NORMAL.
     */
    public final static int RENDER_MODE_NORMAL = 0;    //正常排版
    public final static int RENDER_MODE_LINE_HORIZONTAL = 1;    //整句的水平排版
    public final static int RENDER_MODE_LINE_POSITION = 2;    //整句的位置移动
    public final static int RENDER_MODE_WORD = 3;              //逐字显示
}
