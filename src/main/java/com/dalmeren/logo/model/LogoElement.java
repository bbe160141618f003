/*
 * Holds the watermark settings that LogoSettingsActivity edits and LocalData stores. The defaults
 * give an unused watermark with the default logo at right-bottom. cust decides between the default
 * logo and a custom one, and textType then chooses text or image. index points into imgs.
 */
package com.dalmeren.logo.model;

import com.dalmeren.common.BaseObject;
import com.valnero.animation.data.LogoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品logo设置：open为是否添加logo，cust为自定义（文字或图片），否则用默认logo；
 * imgs为导入的logo图片路径，index为选中的图片，position为LogoInfo.INIT_POS_*位置
 */
public class LogoElement extends BaseObject {

    private boolean open;
    private boolean cust;
    private boolean textType;
    private String text;
    /**
     * -1 means no image is selected; readers must range-check it against imgs.
     */
    private int index = -1;
    /**
     * Never null by default; getImgs returns this same list, and callers add to it directly.
     */
    private List<String> imgs = new ArrayList<>();
    /**
     * Right-bottom unless set to another INIT_POS value.
     */
    private int position = LogoInfo.INIT_POS_RIGHT_BOTTOM;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isCust() {
        return cust;
    }

    public void setCust(boolean cust) {
        this.cust = cust;
    }

    public boolean isTextType() {
        return textType;
    }

    public void setTextType(boolean textType) {
        this.textType = textType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
