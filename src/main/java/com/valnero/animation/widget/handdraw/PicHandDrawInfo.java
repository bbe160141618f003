/*
 * Saved description of an image drawing object: the base HandDrawInfo fields plus a file path,
 * with the left-to-right gesture animation by default, and serialised to JSON by Gson in toString.
 */
package com.valnero.animation.widget.handdraw;

import app.anim.font.FontLoader;

import android.graphics.Bitmap;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 填字动画的图片信息
 */
public class PicHandDrawInfo extends HandDrawInfo implements Serializable{

    public static final long serialVersionUID = 3556699887722L;

    public String path;


    public PicHandDrawInfo() {
        super();
        setGestureAnimationType(GestureAnimationType.MOVE_LEFT_2_RIGHT);
    }

    @Override
    public HandDrawInfo copy() {
        PicHandDrawInfo info = new PicHandDrawInfo();
        copyInfo(info);
        info.path = path;
        return info;
    }

    public Bitmap getBitmap(int mDrawHeight) {
        Bitmap bm = FontLoader.decodeFile(path, mDrawHeight, mDrawHeight);
        // Rescales to exactly mDrawHeight tall while keeping the aspect ratio; the integer product
        // comes before the division, so a 400x200 decode at height 300 gives width 300*400/200 =
        // 600, and any fraction is truncated.
        bm = Bitmap.createScaledBitmap(bm, mDrawHeight * bm.getWidth() / bm.getHeight(), mDrawHeight, false);
        return bm;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
