/*
 * Describes one image layer in an AE template: its id, name, pixel size, image asset id and time
 * span. displayWidth and displayHeight are set equal to width and height. durationUs is derived
 * from the frame span and the frame rate.
 */
package com.lansosdk.LanSongAe;

public class LSOAeImageLayer {
    public final long layerId;

    public final String layerName;

    public final int width;

    public final int displayWidth;

    public final int height;
    public final int displayHeight;

    public final String imageId;

    public final float startFrame;

    public final float endFrame;

    public final long startTimeUs;
    public final long durationUs;

    public LSOAeImageLayer(long id, String layerName, int width, int height, String imageId, float startFrame, float endFrame, long startTimeUs, float frameRate) {
        this.layerId = id;
        this.layerName = layerName;
        this.width = width;
        this.displayWidth=this.width;
        this.height = height;
        this.displayHeight=this.height;
        this.imageId = imageId;
        this.startFrame = startFrame;
        this.endFrame = endFrame;

        this.startTimeUs = startTimeUs;
        // Example: frames 0 to 75 at 25 fps gives 75 * 1000000 / 25 = 3,000,000 us; a zero
        // frameRate with a positive span gives Infinity, which the cast turns into Long.MAX_VALUE.
        this.durationUs = (long) ((endFrame - startFrame) * 1000000f / frameRate);
    }
    @Override
    public String toString(){
        return "image_id:"+this.imageId+" width:"+this.width+" height:"+this.displayHeight + " startFrame:"+this.startFrame+" startTimeUs:"+this.startTimeUs;
    }
}
