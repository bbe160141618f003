package com.lansosdk.LanSongAe.model;

/**
 * The text of an AE text layer with its font, size and colour.
 */
public class AeTextDocument {

    /**
     * Either string may be null when the json lacks the key; the parser passes null through
     * unchanged.
     */
    public String text;
    public String fontName;
    public float size;
    /** ARGB */
    public int color;

    public AeTextDocument(String text, String fontName, float size, int color) {
        this.text = text;
        this.fontName = fontName;
        this.size = size;
        this.color = color;
    }

    @Override
    public String toString() {
        return "AeTextDocument[" + text + ", " + fontName + ", " + size + "]";
    }
}
