package com.dalmeren.stitch.model;

/**
 * One clip of a stitched video: its file, the part of its frame that is kept (crop, in the clip's
 * pixels; a width or height of 0 keeps the whole frame), where that part goes in the output
 * (x, y, width, height) and the volume of its sound.
 */
public class StitchItem {
    public String path;
    public int cropX;
    public int cropY;
    public int cropWidth;
    public int cropHeight;
    public int x;
    public int y;
    /**
     * width and height are in output pixels; VideoStitcher raises any value below 2 to 2.
     */
    public int width;
    public int height;
    /**
     * volume is a multiplier written with two decimals; 1.0 leaves the sound unchanged.
     */
    public float volume = 1.0f;
}
