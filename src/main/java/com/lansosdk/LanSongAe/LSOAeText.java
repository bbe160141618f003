/*
 * Holds the time, text and font name of one AE text item; the constructor accepts further style
 * arguments but stores only those three.
 */
package com.lansosdk.LanSongAe;

public class LSOAeText{
    public final long timeUs;
    public final String text;
    public final String fontName;
    
    public LSOAeText(long timeUs, String text,
                  String fontName, String fontFamily,
                  double size, int justification,
                  int tracking, double lineHeight, double baselineShift,
                  int fillColor, int strokeColor, int strokeWidth,
                  boolean strokeOverFill) {
        this.timeUs = timeUs;
        this.text = text;
        this.fontName = fontName;
        
    }
}
