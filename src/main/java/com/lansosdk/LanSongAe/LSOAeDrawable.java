/*
 * Wraps an AeAnimationSource loaded from AE json and forwards size, timing, layer, text, image and
 * listener calls to it. When the source is null, the getters return fixed fallbacks: null, false,
 * an empty map, or 1000, 15, 100, 100 and 1 for duration, frame rate, width, height and frame
 * count. The setters either log or do nothing. release() forwards at most once and then marks the
 * drawable released.
 */
package com.lansosdk.LanSongAe;

import android.graphics.Bitmap;

import com.lansosdk.box.LSOLog;
import com.lansosdk.box.BoxMediaInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 载入了AE动画数据后,获得的LSOAeDrawble类;
 */

public class LSOAeDrawable {
    /**
     * Public and assignable from outside, which is why every method checks it for null first.
     */
    public AeAnimationSource composition;

    public LSOAeDrawable(AeAnimationSource composition) {
        super();
        this.composition = composition;
    }

    public AeAnimationSource getComposition() {
        return composition;
    }

    public void setCutFrame(int start, int end) {
        if (this.composition != null) {
            composition.setCutFrame(start, end);
        } else {
            LSOLog.e("LSOAeDrawable setCutFrame errror. drawable is null");
        }
    }

    public boolean replaceImage(String name, Bitmap bmp) {
        if (this.composition != null) {
            return composition.replaceImage(name, bmp);
        } else {
            return false;
        }
    }

    public ArrayList getImageLayers() {
        if (this.composition != null) {
            return composition.getImageLayers();
        } else {
            return null;
        }
    }

    public long getDurationUs() {
        if (this.composition != null) {
            // Scales the source's getDurationMs value by 1000 to give microseconds.
            return this.composition.getDurationMs() * 1000L;
        } else {
            return 1000;
        }
    }

    public float getFrameRate() {
        if (this.composition != null) {
            return composition.getFrameRate();
        } else {
            return 15;
        }
    }

    public int getWidth() {
        if (this.composition != null) {
            return composition.getWidth();
        } else {
            return 100;
        }
    }

    public Map getTextMap() {
        if (this.composition != null) {
            return composition.getTextMap();
        } else {
            return null;
        }
    }

    public List getLayerList() {
        if (this.composition != null) {
            return composition.getLayers();
        } else {
            return null;
        }
    }

    public int getHeight() {
        if (this.composition != null) {
            return composition.getHeight();
        } else {
            return 100;
        }
    }

    public int getFrameCount() {
        if (this.composition != null) {
            return composition.getFrameCount();
        } else {
            return 1;
        }
    }

    /**
     * 检查AE模板中的图片尺寸是否超过1200x1920的限制, 超过时打印错误日志.
     * 注意: MediaInfo.enabled为true时不检测.
     *
     * @return 始终返回false
     */
    public boolean checkImageSizeLimit() {
        // Every path returns false; the value only reports that the check ran, and when
        // BoxMediaInfo.enabled is set nothing is checked.
        if (BoxMediaInfo.enabled) {
            return false;
        }

        if (this.composition != null && this.composition.getImageLayers().size() > 0) {
            for (LSOAeImageLayer layRec : (ArrayList<LSOAeImageLayer>) this.composition.getImageLayers()) {
                // Compares pixel area with 1920*1200 = 2,304,000 rather than each side. 1080x1920
                // = 2,073,600 passes, 1500x1600 = 2,400,000 fails, and 1000x2300 = 2,300,000
                // passes though taller than 1920. Only the first oversized layer is logged because
                // of the break.
                if (layRec.height * layRec.displayWidth > 1920 * 1200) {
                    LSOLog.e("AE Export Image is Exceeding the maximum value;  max is 1200x1920.(AE模板中的图片宽高太大,被限制了.最大是1200x1920) image_id:" + layRec.imageId + "; size " + layRec.width + " x " + layRec.displayHeight);
                    break;
                }
            }
        }
        return false;
    }

    public void setFontAssetListener(OnLSOFontAssetListener listener) {
        if (this.composition != null) {
            composition.setFontAssetListener(listener);
        }
    }

    public void setOnLSOAeTextListener(OnLSOAeTextListener  listener) {
        if (this.composition != null) {
            composition.setOnLSOAeTextListener(listener);
        }
    }

    /** The image assets of the template by id, with their size. */
    public Map<String, LSOAeImage> getImageMap() {
        if (this.composition != null) {
            return composition.getImageMap();
        }
        // A new empty map on each call, so changes made to it by the caller are not kept.
        return new java.util.HashMap<String, LSOAeImage>();
    }

    private boolean released;

    public boolean isReleased() {
        return released;
    }

    public void release() {
        if (!released && composition != null) {
            composition.release();
        }
        released = true;
    }

    @Override
    public String toString() {

        return super.toString();
    }

}
