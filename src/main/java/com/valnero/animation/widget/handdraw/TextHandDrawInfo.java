/*
 * Holds the settings for drawing a piece of text by hand: the string, size, color, optional
 * gradient colors, font path and the bold, slant and underline flags. The constructor sets the
 * gesture animation type to drawing gradually. copy builds a new instance, copies the base fields
 * through copyInfo and then sets each text field. toString gives the object as JSON through Gson.
 */
package com.valnero.animation.widget.handdraw;

import com.google.gson.Gson;

import java.io.Serializable;

public class TextHandDrawInfo extends HandDrawInfo implements Serializable {

    /**
     * A fixed value keeps Java serialization from rejecting saved objects when the class changes.
     */
    public static final long serialVersionUID = 1556699887722L;

    public String str;
    public int textSize=10;//文字大小
    /**
     * Colors are kept as strings such as "#FFFFFF", the form accepted by Color.parseColor.
     */
    public String textColor="#FFFFFF";
    public boolean gradient;//是否渐变色
    public String[] gradientColors;//渐变色
    public String fontPath;
    public boolean bold;//加粗
    public boolean slant;//是否使用斜体
    public boolean underlined;

    public TextHandDrawInfo(){

        setGestureAnimationType(GestureAnimationType.DRAW_GRADUALLY);
    }

    @Override
    public HandDrawInfo copy(){
        TextHandDrawInfo textHandDrawInfo=new TextHandDrawInfo();
        // The base fields are copied before the text fields are set on the new object.
        copyInfo(textHandDrawInfo);
        textHandDrawInfo.setStr(str);
        textHandDrawInfo.setTextSize(textSize);
        textHandDrawInfo.setTextColor(textColor);
        textHandDrawInfo.setGradient(gradient);
        // A null gradient array stays null in the copy, since the new object's field starts as
        // null.
        if(gradientColors!=null){
            // A new array is made so that changing entries in the copy leaves the original
            // untouched, while the strings themselves are shared.
            String[] colors=new String[gradientColors.length];
            for(int i=0;i<colors.length;i++){
                colors[i]=gradientColors[i];
            }
            textHandDrawInfo.setGradientColors(colors);
        }
        textHandDrawInfo.setFontPath(fontPath);
        textHandDrawInfo.setBold(bold);
        textHandDrawInfo.setSlant(slant);
        textHandDrawInfo.setUnderlined(underlined);

        return textHandDrawInfo;
    }

    public boolean isBold() {

        return bold;
    }

    public boolean isUnderlined(){
        return underlined;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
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

    public String getFontPath() {

        return fontPath;
    }

    public void setFontPath(String fontPath) {

        this.fontPath = fontPath;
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

    public void setGradientColors(String[] gradientColors) {

        this.gradientColors = gradientColors;
    }


    public String getStr() {

        return str;
    }

    public void setStr(String str) {

        this.str = str;
    }

    public int getTextSize() {

        return textSize;
    }

    public void setTextSize(int textSize) {

        this.textSize = textSize;
    }

    public String getTextColor() {

        return textColor;
    }

    public void setTextColor(String textColor) {

        this.textColor = textColor;
    }

    @Override
    public String toString() {
        // Gson writes the instance fields, including those of the base class, but leaves out the
        // static serialVersionUID.
        return new Gson().toJson(this);
    }

}
