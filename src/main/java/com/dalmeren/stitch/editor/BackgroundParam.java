package com.dalmeren.stitch.editor;

import com.dalmeren.stitch.model.StitchItem;

/**
 * A stitch item with the background under the clips: a colour ("#rrggbb") or a picture or video
 * file (cropped like a clip), and the size of the output.
 */
public class BackgroundParam extends StitchItem {
    /**
     * The default background is a black colour.
     */
    public String background = "#000000";
    /**
     * The default preview size matches the 720x1280 output ratio used by VideoStitchActivity.
     */
    public int previewWidth = 720;
    public int previewHeight = 1280;
}
