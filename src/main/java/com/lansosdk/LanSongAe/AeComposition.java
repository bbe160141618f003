package com.lansosdk.LanSongAe;

import android.graphics.Rect;
import android.util.JsonReader;

import com.lansosdk.LanSongAe.model.layer.AeLayerEntry;
import com.lansosdk.LanSongAe.parser.AeJsonParser;
import com.lansosdk.box.LSOLog;
import com.lansosdk.common.GlViewport;
import com.lansosdk.common.RefCache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The parsed composition. Start and end times are counted in frames.
 */
public final class AeComposition {
    private int width;
    private int height;
    private Map textMap;
    private Rect bounds;
    private float startTime;
    private float endTime;
    private float frameRate;
    private List layers;
    private GlViewport extraData;

    /**
     * 分组, key是组名, value是组内的layer列表
     */
    private Map layerGroups;
    private Map imageMap;

    private RefCache timeline;

    /**
     * The lock guards both the lazy creation of the cache and every access to it.
     */
    private Object lock = new Object();
    private RefCache cache;

    private RefCache getCache(){
        if(cache==null){
            cache=new RefCache();
        }
        return cache;
    }

    /**
     * Frame-keyed weak references. The result may be null when nothing is stored, and the referent
     * may already have been collected.
     */
    public final WeakReference getCachedRef(int framePosition) {
        synchronized (lock) {
            return (WeakReference) getCache().get(framePosition);
        }
    }

    public final void putCachedRef(int framePosition, WeakReference ref) {
        synchronized (lock) {
            getCache().put(framePosition, ref);
        }
    }

    public final void initialize(Rect bounds, float startTime, float endTime,
                                 float frameRate, List layers, GlViewport extraData,
                                 Map layerGroups,
                                 Map textMap,
                                 RefCache timeline,
                                 Map imageMap) {
        this.bounds = bounds;
        this.startTime = startTime;
        this.endTime = endTime;
        this.frameRate = frameRate;

        this.layers = layers;
        this.extraData = extraData;
        this.layerGroups = layerGroups;
        this.textMap = textMap;
        this.timeline = timeline;
        this.imageMap = imageMap;
    }

    /**
     * Gets the bounding rectangle for the shapes/text/etc in this composition.
     */
    public final Rect getBounds() {
        return bounds;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * width and height come only from setSize, since initialize does not set them. They stay 0
     * until setSize is called.
     */
    public final void setSize(int w, int h) {
        this.height = h;
        this.width = w;
    }

    /**
     * 把帧数转换为微秒
     */
    public final long frameToTimeUs(float frame) {
        // For example, frame 30 at 25 fps gives 1,200,000 us.
        return (long) (frame * 1000.0F * 1000.0F / frameRate);
    }


    /**
     * Returns the frame rate for animations in this composition.
     */
    public final float getFrameRate() {
        return frameRate;
    }

    /**
     * Returns the list of {@link com.lansosdk.LanSongAe.model.layer.AeLayerEntry} layers in the
     * composition.
     */
    public final List getLayers() {
        return layers;
    }

    /**
     * Parse and return the composition in string form. Format looks like this:
     * ------
     * LSOXAeComposition:
     * Shape Layer 2 - Parent Layer
     * Shape Layer 1 - Child Layer
     * Solid 1
     * --------
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LSOXAeComposition:\n");
        // Each layer is formatted with a tab indent, and every entry must be an AeLayerEntry.
        for (AeLayerEntry index : (List<AeLayerEntry>) layers) {
            sb.append(index.format("\t"));
        }
        return sb.toString();
    }

    /**
     * Returns start frame for the composition
     */
    public final float getStartTime() {
        return startTime;
    }

    /**
     * Returns end frame for the composition, might not be an integer.
     */
    public final float getEndTime() {
        return endTime;
    }

    /**
     * 总时长,单位是帧
     * @return
     */
    public final float getDurationSeconds() {
        return (endTime - startTime);
    }

 
      /**
      * 总时长, 单位是ms, 取整
      */

    public final float getDurationMs() {
        // For example, 90 frames at 30 fps give 3000. The value is truncated to whole milliseconds
        // and then returned as a float.
        return (long)(this.getDurationSeconds()/frameRate*1000.0f);
    }

    /**
     * 返回指定组名的layer列表
     */
    public final List getLayerGroup(String groupName) {
        if (layerGroups != null) {
            return (List) layerGroups.get(groupName);
        } else {
            return null;
        }
    }

    /**
     * 返回所有分组的layer列表
     */
    public final List getAllGroups() {
        // Builds a new outer list whose order follows the map's key iteration order. Returns null
        // when no groups were set.
        if (layerGroups != null) {
            List layers = new ArrayList<>();
            for (String g : (Set<String>) layerGroups.keySet()) {
                layers.add((List) layerGroups.get(g));
            }
            return layers;
        } else {
            return null;
        }
    }

    /**
     * Finds a layer at a given time.
     */
    public final AeLayerEntry findLayer(final long timeUs) {
        // The first layer (topmost) shown at that time, or null.
        float frame = startTime + timeUs * frameRate / 1000000f;
        if (layers != null) {
            for (AeLayerEntry entry : (List<AeLayerEntry>) layers) {
                if (entry.isVisibleAt(frame)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /** Number of whole frames of the composition. */
    public final int getFrameCount() {
        return (int) (endTime - startTime);
    }

    /** Reads an AE json file; null when it can't be read. */
    public static AeComposition fromJsonFile(String path) {
        try (Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            return AeJsonParser.parse(new JsonReader(in));
        } catch (IOException e) {
            LSOLog.e("AeComposition read error: " + e);
            return null;
        }
    }

    public final RefCache getTimeline() {
        return timeline;
    }

    public final Map getImageMap() {
        return this.imageMap;
    }
    
    public final Map getTextMap(){
        return this.textMap;
    }
}
