/*
 * Holds the inputs for one AE style: the template JSON path, optional first-layer, third-layer
 * head and tail, and audio paths, and a list of image paths looked up by number. The drawable
 * loaded from the template is stored back here.
 */
package com.valnero.ae.data;

import com.lansosdk.LanSongAe.LSOAeDrawable;

import java.util.ArrayList;

public class AeStyleConfig {

    public LSOAeDrawable drawable;

    public String jsonPath;

    public ArrayList<String> keys = new ArrayList<>();

    public String firstLayer;
    public String thirdLayerHead;
    public String thirdLayerTail;
    public String audioPath;

    public AeStyleConfig(String jsonPath, String firstLayer, String thirdLayerHead, String thirdLayerTail, String audioPath) {
        this.jsonPath = jsonPath;
        this.firstLayer = firstLayer;
        this.thirdLayerHead = thirdLayerHead;
        this.thirdLayerTail = thirdLayerTail;
        this.audioPath = audioPath;
    }

    public String getFirstLayer() {
        return firstLayer;
    }

    public String getThirdLayerHead() {
        return thirdLayerHead;
    }

    public String getThirdLayerTail() {
        return thirdLayerTail;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setKeys(ArrayList<String> keys) {
        this.keys = keys;
    }

    /**
     * Throws IndexOutOfBoundsException when index falls outside the key list.
     */
    public String getKey(int index) {
        return keys.get(index);
    }

    /**
     * Returns the number after the first underscore, so image_3 gives 3. A key without an
     * underscore, or with a non-numeric part, throws.
     */
    public static int parseIndex(String key) {
        String[] split = key.split("_");
        return Integer.parseInt(split[1]);
    }

    public String getJsonPath() {
        return jsonPath;
    }

    public LSOAeDrawable getDrawable() {
        return drawable;
    }

    public void setDrawable(LSOAeDrawable drawable) {
        this.drawable = drawable;
    }

}
