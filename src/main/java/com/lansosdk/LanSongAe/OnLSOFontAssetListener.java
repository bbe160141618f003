/*
 * Overridable font lookups by name, for a path and a Typeface; both defaults return null.
 */
package com.lansosdk.LanSongAe;

import android.graphics.Typeface;

public class OnLSOFontAssetListener {
    //根据字体名返回对应的字体路径.
    public String getFontPath(String  name)
    {
        return null;
    }

    public Typeface getTypeface(String fontName)
    {
        return null;
    }
}
