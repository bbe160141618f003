/*
 * Keeps one movable mosaic rectangle for a composition. The filter stores it as fractions of the
 * composition size, while the public methods take and return composition pixels. mapIndex runs a
 * texture through the mosaic filter; it and setMosaicRect lock the object, so a rect change never
 * lands in the middle of a render. setEnable(true) resets the rect to a default at (0.3, 0.3)
 * before switching the filter on.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongMosaicRectFilter;

public class LSOMosaicRect extends TaggedResource{

    private float defaultY=0.3f;
    private float defaultX=0.3f;
    private float defaultWidth;
    private float defaultHeight;
    private int viewWidth;
    private int viewHeight;
    private int compHeight;
    private int compWidth;

    private MosaicFilterHolder mosaicFilter;

    protected LSOMosaicRect(int vWidth,int vHeight,int w,int h){

        mosaicFilter = new MosaicFilterHolder(vWidth, vHeight);
        viewWidth =vWidth;
        viewHeight =vHeight;
        compHeight=h;
        compWidth =w;

        // For a landscape 1280x720 composition, the default is 0.2 wide and 720*0.2/1280 = 0.1125
        // high, which is 256x81 pixels.
        if(compWidth >compHeight){
            defaultWidth =0.2f;
            defaultHeight= compHeight *0.2f/ compWidth;
        }else{
            defaultHeight =0.2f;
            defaultWidth = compHeight *0.2f/ compWidth;
        }
    }

    protected final int mapIndex(int index){
        int ret=index;
        synchronized (this) {
            if(mosaicFilter!=null){
               // Returns the filtered texture id; when there is no filter, the input id passes
               // through unchanged.
               ret=mosaicFilter.render(index);
            }
        }
        return ret;
    }

    public LSORect getMosaicRect(){
        if(mosaicFilter!=null){
            LanSongMosaicRectFilter filter =mosaicFilter.getFilter();
            if(filter!=null){
                // Scales the filter's fractions back to pixels; when there is no holder or no
                // filter, a zero rect is returned.
                return new LSORect(filter.rectX * compWidth, filter.rectY * compHeight,
                        filter.rectWidth * compWidth, filter.rectHeight * compHeight);
            }
        }
        return new LSORect(0,0,0,0);
    }

    public float  getPixelWidth(){
         return mosaicFilter.getPixelWidth();
    }

    public boolean isEnable(){
        if(mosaicFilter!=null){
            return  mosaicFilter.enabled.get();
        }
        return false;
    }

    public LSORect setEnable(boolean enable){
        if(enable){
            mosaicFilter.setRect(defaultX, defaultY, defaultWidth, defaultHeight);
            mosaicFilter.setEnable(true);

            return new LSORect(defaultX *compWidth, defaultY * compHeight,
                    defaultWidth * compWidth, defaultHeight * compHeight);

        }else{
            if(mosaicFilter!=null){

                mosaicFilter.setEnable(false);
            }
            return new LSORect(defaultX,defaultY,defaultWidth,defaultHeight);
        }
    }

    public void setMosaicRect(LSORect r) {
        synchronized (this) {
            if (r != null) {
                if (r.width > 0 && r.height > 0) {
                    // Converts pixels to fractions, so x 640 on a 1280-wide composition becomes
                    // 0.5. Null rects and rects with non-positive size are ignored.
                    float nx = r.x / compWidth;
                    float ny = r.y / compHeight;
                    float nw = r.width / compWidth;
                    float nh = r.height / compHeight;

                    if(mosaicFilter!=null){
                        mosaicFilter.setRect(nx, ny, nw, nh);
                    }
                }
            }
        }
    }
    /**
     * 设置马赛克的像素宽度.
     *
     * @param pixel 马赛克的像素宽度
     */
    public void setPixelWidth(float pixel) {
        mosaicFilter.setPixelWidth(pixel);
    }
}
