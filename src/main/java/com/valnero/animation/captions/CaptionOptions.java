/*
 * Holds the placement settings a caption drawable is built with: gravity bit flags, x and y
 * offsets, rotation, scale, word margin and a text alignment index. The constructor sets gravity
 * and offsets, and the other settings keep their field defaults until a setter runs. copy()
 * duplicates every setting except the scale-initialised flag. initScale lets only its first call
 * set the scale.
 */
package com.valnero.animation.captions;

public class CaptionOptions {
    public static final int CAPTION_ALIGN_X_LEFT    = 0;
    public static final int CAPTION_ALIGN_X_CENTER  = 1;
    public static final int CAPTION_ALIGN_X_RIGHT   = 2;

    /**
     * Each gravity flag is a distinct power of two: 1, 2 and 4 for x, and 8, 16 and 32 for y. One
     * x flag and one y flag can be combined with a bitwise or and tested with a bitwise and.
     */
    public static int  LAYOUT_GRAVITY_ALIGN_X_LEFT = 1 ;
    public static int LAYOUT_GRAVITY_ALIGN_X_CENTER = 1<<1;

    public static int LAYOUT_GRAVITY_ALIGN_X_RIGHT = 1<<2;

    public static int LAYOUT_GRAVITY_ALIGN_Y_TOP = 1<<3;

    public static int LAYOUT_GRAVITY_ALIGN_Y_CENTER = 1<<4;

    public static int LAYOUT_GRAVITY_ALIGN_Y_BOTTOM = 1<<5;

    /**
     * Center plus center gives 2 | 16 = 18, but the only constructor always overwrites this value
     * with its gravity argument.
     */
    public int mLayoutGravity = LAYOUT_GRAVITY_ALIGN_X_CENTER|LAYOUT_GRAVITY_ALIGN_Y_CENTER;  // 左，右，中  上，下，中
    public int mOffsetX = 0; //偏移X
    public int mOffsetY = 0; //偏移Y

    public float mWordMargin;

    public int mRotateDegree = 0; //整体旋转角度
    public float mScale = 1;    // 缩放校准
    public boolean mIsScaleInited = false;

    public int   mCaptionAlignIndex  = CAPTION_ALIGN_X_CENTER ; //0 左，1中  2右
    /***
     *
     * @param gravity X轴 Y轴 对齐方式
     * @param offsetX X轴偏移量
     * @param offsetY Y轴偏移量
     */
    public CaptionOptions(int gravity,int offsetX,int offsetY){
        mLayoutGravity = gravity;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    /**
     * The copy starts with mIsScaleInited false, so a later initScale on the copy replaces the
     * copied scale even if the source was already initialised.
     */
    public CaptionOptions copy(){
        CaptionOptions op = new CaptionOptions(mLayoutGravity,mOffsetX,mOffsetY);
        op.setRotateDegree(getRotateDegree());
        op.setScale(getScale());
        op.setCaptionAlignIndex(getCaptionAlignIndex());
        op.setWordMargin(getWordMargin());
        return op;
    }

    public int getCaptionAlignIndex() {
        return mCaptionAlignIndex;
    }

    public int getOffsetX(){
        return mOffsetX;
    }
    public int getOffsetY(){
        return mOffsetY;
    }

    public int getLayoutGravity(){ return mLayoutGravity; }

    public void setLayoutGravity(int mLayoutGravity) {
        this.mLayoutGravity = mLayoutGravity;
    }

    public void setOffsetX(int mOffsetX) {
        this.mOffsetX = mOffsetX;
    }

    public void setOffsetY(int mOffsetY) {
        this.mOffsetY = mOffsetY;
    }

    public float getWordMargin(){
        return mWordMargin;
    }

    public void setRotateDegree(int rotateDegree){
        mRotateDegree = rotateDegree;
    }

    public float getScale() {
        return mScale;
    }

    public void setWordMargin(float mWordMargin) {
        this.mWordMargin = mWordMargin;
    }

    public void setScale(float mScale) {
        this.mScale = mScale;
    }

    /**
     * Only the first call takes effect: initScale(2) followed by initScale(3) leaves the scale at
     * 2. setScale changes the value without reading or setting this flag.
     */
    public void initScale(float scale){
        if(mIsScaleInited){
            return;
        }
        mIsScaleInited = true;
        mScale = scale;
    }

    public int getRotateDegree(){
        return mRotateDegree;
    }

    public void setCaptionAlignIndex(int mCaptionAlignIndex) {
        this.mCaptionAlignIndex = mCaptionAlignIndex;
    }
}
