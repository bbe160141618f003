/*
 * Holds a parsed composition and a frame cursor, and draws the cursor's frame layer by layer onto
 * a Canvas. create or setComposition installs the composition and moves the cursor to the start
 * frame; setCutFrame narrows the range and moves it too. Callers step with setFrame and stop at
 * isEnded. Image layers look for a picture in this order: the asset's own bitmap, a replacement, a
 * file next to the json (cached per asset id), then the default bitmap. release recycles only the
 * file-loaded bitmaps.
 */
package com.lansosdk.LanSongAe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.lansosdk.LanSongAe.model.AeTextDocument;
import com.lansosdk.LanSongAe.model.layer.AeLayerEntry;
import com.lansosdk.LanSongAe.parser.AeJsonParser;
import com.lansosdk.box.LSOLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A loaded AE animation that draws its frames on a Canvas. The drawing is a reduced AE renderer:
 * image, solid and text layers with their (first-keyframe) transform, parent and opacity; shape
 * layers, masks, effects and animated keyframes are not drawn.
 */
public class AeAnimationSource {

    /** position of this animation in a batch load */
    public int index;
    /**
     * Null for the no-argument constructor, which turns off loading image files from disk.
     */
    private final String jsonPath;
    private AeComposition composition;
    /**
     * Caller-owned pictures keyed by asset id; release drops them without recycling.
     */
    private final Map<String, Bitmap> replacedImages = new HashMap<String, Bitmap>();
    /**
     * Also caches null results, so a missing or undecodable file is looked up only once.
     */
    private final Map<String, Bitmap> loadedImages = new HashMap<String, Bitmap>();
    private Bitmap defaultBitmap;
    /**
     * Current frame, in composition frames and not relative to the cut start.
     */
    private int frame;
    /**
     * A value of -1 means no cut, so the composition's own start and end apply.
     */
    private int cutStart = -1;
    private int cutEnd = -1;
    private OnLSOFontAssetListener fontListener;
    private OnLSOAeTextListener textListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public AeAnimationSource() {
        this(null);
    }

    public AeAnimationSource(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    /** Loads an AE json file; null when it can't be read. */
    public static AeAnimationSource create(String jsonPath) {
        AeComposition comp = AeComposition.fromJsonFile(jsonPath);
        if (comp == null) {
            return null;
        }
        AeAnimationSource source = new AeAnimationSource(jsonPath);
        source.setComposition(comp);
        return source;
    }

    public void setComposition(AeComposition comp) {
        this.composition = comp;
        // Resets the cursor; a cut set earlier still wins over the composition's start time.
        this.frame = getStartFrame();
    }

    /** The parsed composition; null until one is set. */
    public AeComposition getComposition() {
        return composition;
    }

    public int getWidth() {
        return composition != null ? composition.getWidth() : 0;
    }

    public int getHeight() {
        return composition != null ? composition.getHeight() : 0;
    }

    public float getFrameRate() {
        // With no composition the rate falls back to 25, which the duration methods then divide
        // by.
        return composition != null ? composition.getFrameRate() : 25;
    }

    public int getStartFrame() {
        if (cutStart >= 0) {
            return cutStart;
        }
        // The cast truncates, so a start time of 0.9 gives frame 0.
        return composition != null ? (int) composition.getStartTime() : 0;
    }

    private int getEndFrame() {
        // Tested with > 0 because the unset marker is -1.
        if (cutEnd > 0) {
            return cutEnd;
        }
        return composition != null ? (int) composition.getEndTime() : 0;
    }

    /** Frames between the start and end (the cut range when one is set). */
    public int getFrameCount() {
        // Example: start 10, end 110 gives 100; an end before the start gives 0, not a negative
        // count.
        return Math.max(0, getEndFrame() - getStartFrame());
    }

    public long getFrameDurationUs() {
        // At 25 fps this is 40000 µs; at 30 fps, 33333 µs after truncation.
        return (long) (1000000f / getFrameRate());
    }

    public long getDurationMs() {
        // 100 frames at 25 fps gives 4000 ms.
        return (long) (getFrameCount() * 1000f / getFrameRate());
    }

    public List getLayers() {
        return composition != null ? composition.getLayers() : null;
    }

    public Map getTextMap() {
        return composition != null ? composition.getTextMap() : null;
    }

    /** The image assets by id. */
    public Map<String, LSOAeImage> getImageMap() {
        if (composition == null || composition.getImageMap() == null) {
            return Collections.emptyMap();
        }
        return (Map<String, LSOAeImage>) composition.getImageMap();
    }

    /** The image layers, with the image each shows. */
    public ArrayList getImageLayers() {
        ArrayList<LSOAeImageLayer> out = new ArrayList<LSOAeImageLayer>();
        if (composition == null || composition.getLayers() == null) {
            return out;
        }
        for (AeLayerEntry e : (List<AeLayerEntry>) composition.getLayers()) {
            if (e.type == AeLayerEntry.TYPE_IMAGE) {
                LSOAeImage img = getImageMap().get(e.refId);
                // The size is 0x0 when the layer refers to an unknown asset. The start time is the
                // layer's in-frame converted relative to the composition start.
                out.add(new LSOAeImageLayer(e.id, e.name, img != null ? img.getWidth() : 0, img != null ? img.getHeight() : 0,
                        e.refId, e.inFrame, e.outFrame, composition.frameToTimeUs(e.inFrame - composition.getStartTime()),
                        getFrameRate()));
            }
        }
        return out;
    }

    /** Plays only frames start..end. */
    public void setCutFrame(int start, int end) {
        // Invalid ranges such as (10, 10) or (-1, 5) are ignored silently, leaving both the old
        // cut and the cursor unchanged.
        if (start >= 0 && end > start) {
            cutStart = start;
            cutEnd = end;
            frame = start;
        }
    }

    /** Replaces an image asset (by id) with a picture; false when there is no such image. */
    public boolean replaceImage(String imageId, Bitmap bmp) {
        if (imageId == null || !getImageMap().containsKey(imageId)) {
            return false;
        }
        // Stored both here and on the asset. drawImage checks the asset's bitmap first, so the
        // asset's copy is what gets drawn.
        replacedImages.put(imageId, bmp);
        getImageMap().get(imageId).setBitmap(bmp);
        return true;
    }

    /** The picture used for image assets that were not replaced and have no file. */
    public void setDefaultBitmap(Bitmap bmp) {
        defaultBitmap = bmp;
    }

    public void setFrame(int f) {
        frame = f;
    }

    public int getFrame() {
        return frame;
    }

    /** Whether the current frame is the last one (the end frame itself is not drawn). */
    public boolean isEnded() {
        // With an end frame of 100, frame 99 already counts as ended.
        return frame >= getEndFrame() - 1;
    }

    public void setFontAssetListener(OnLSOFontAssetListener listener) {
        fontListener = listener;
    }

    public void setOnLSOAeTextListener(OnLSOAeTextListener listener) {
        textListener = listener;
    }

    /** Draws the current frame; the canvas is the composition's size. */
    public void draw(Canvas canvas) {
        if (composition == null || composition.getLayers() == null) {
            return;
        }
        List<AeLayerEntry> layers = (List<AeLayerEntry>) composition.getLayers();
        // Built on every draw so that parent lookups in matrixOf are direct map gets.
        Map<Long, AeLayerEntry> byId = new HashMap<Long, AeLayerEntry>();
        for (AeLayerEntry e : layers) {
            byId.put(e.id, e);
        }
        // AE lists the top layer first, so drawing runs from the end
        for (int i = layers.size() - 1; i >= 0; i--) {
            AeLayerEntry e = layers.get(i);
            if (!e.isVisibleAt(frame)) {
                continue;
            }
            Matrix m = matrixOf(e, byId, 0);
            // Opacity is clamped to 0..1 before scaling: 0.5 gives 127 and 1.2 gives 255.
            int alpha = (int) (255 * Math.max(0, Math.min(1, e.opacity)));
            // save and restore keep each layer's matrix from leaking into the next layer.
            canvas.save();
            canvas.concat(m);
            paint.setAlpha(alpha);
            if (e.type == AeLayerEntry.TYPE_IMAGE) {
                drawImage(canvas, e);
            } else if (e.type == AeLayerEntry.TYPE_SOLID) {
                paint.setColor(e.solidColor);
                // Alpha is set again because setColor replaces it with the colour's own alpha.
                paint.setAlpha(alpha);
                // The solid is drawn from the layer origin; its placement comes entirely from the
                // matrix.
                canvas.drawRect(0, 0, e.solidWidth, e.solidHeight, paint);
            } else if (e.type == AeLayerEntry.TYPE_TEXT && e.text != null) {
                drawText(canvas, e.text, alpha);
            }
            canvas.restore();
        }
    }

    /** The layer's transform, after its parents'. */
    private static Matrix matrixOf(AeLayerEntry e, Map<Long, AeLayerEntry> byId, int depth) {
        Matrix m = new Matrix();
        // Steps: move the anchor to the origin, scale, rotate about it, then move to the position.
        // With anchor (50,50) and position (100,100) at scale 1, the anchor point lands at
        // (100,100).
        m.postTranslate(-e.anchorX, -e.anchorY);
        m.postScale(e.scaleX, e.scaleY);
        m.postRotate(e.rotation);
        m.postTranslate(e.positionX, e.positionY);
        AeLayerEntry parent = e.parentId >= 0 ? byId.get(e.parentId) : null;
        // A depth limit of 16 parents ends the recursion even if parent ids form a loop.
        if (parent != null && depth < 16) {
            m.postConcat(matrixOf(parent, byId, depth + 1));
        }
        return m;
    }

    private void drawImage(Canvas canvas, AeLayerEntry e) {
        LSOAeImage img = getImageMap().get(e.refId);
        // A replacement is used only when the asset has no bitmap of its own.
        Bitmap bmp = img != null && img.getBitmap() != null ? img.getBitmap() : replacedImages.get(e.refId);
        if (bmp == null && img != null) {
            bmp = loadImage(img);
        }
        if (bmp == null) {
            bmp = defaultBitmap;
        }
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        // An asset size of 0 falls back to the bitmap's size; otherwise the bitmap is stretched,
        // so a 200x100 bitmap in a 400x200 asset is drawn at double size.
        int w = img != null && img.getWidth() > 0 ? img.getWidth() : bmp.getWidth();
        int h = img != null && img.getHeight() > 0 ? img.getHeight() : bmp.getHeight();
        canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new RectF(0, 0, w, h), paint);
    }

    /** The asset's own file, next to the json (dir "u", file "p"). */
    private Bitmap loadImage(LSOAeImage img) {
        // containsKey is used rather than a null check, so a cached null is not retried.
        if (loadedImages.containsKey(img.getId())) {
            return loadedImages.get(img.getId());
        }
        Bitmap bmp = null;
        if (jsonPath != null && img.getFileName() != null) {
            File dir = new File(jsonPath).getParentFile();
            // A null directory name puts the file directly in the json's folder.
            File f = new File(new File(dir, img.getDirName() != null ? img.getDirName() : ""), img.getFileName());
            if (f.exists()) {
                bmp = BitmapFactory.decodeFile(f.getPath());
            }
        }
        loadedImages.put(img.getId(), bmp);
        return bmp;
    }

    private void drawText(Canvas canvas, AeTextDocument doc, int alpha) {
        String text = doc.text != null ? doc.text : "";
        if (textListener != null) {
            // A null reply keeps the original text.
            String r = textListener.getReplacementText(text);
            if (r != null) {
                text = r;
            }
        }
        // A fresh Paint keeps the shared paint's colour and size untouched for later layers.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(doc.color);
        p.setAlpha(alpha);
        p.setTextSize(doc.size);
        if (fontListener != null && doc.fontName != null) {
            Typeface tf = fontListener.getTypeface(doc.fontName);
            if (tf != null) {
                p.setTypeface(tf);
            }
        }
        // The y of drawText is the baseline, so the text sits above the layer origin.
        canvas.drawText(text, 0, 0, p);
    }

    public void release() {
        replacedImages.clear();
        // Only file-loaded bitmaps are recycled; replacements and the default bitmap stay usable
        // by their owner.
        for (Bitmap b : loadedImages.values()) {
            if (b != null) {
                b.recycle();
            }
        }
        loadedImages.clear();
        LSOLog.d("AeAnimationSource released: " + jsonPath);
    }
}
