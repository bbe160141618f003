/*
 * Shows an AE template preview. The view inflates a layout holding an AECompositionView and loads
 * the style's template JSON in the background. It then replaces each template image with a bitmap
 * decoded from the style's path list and cut to that image's size, and sizes the draw pad to the
 * template. The loaded drawable is stored in the shared styleConfig, which startExport reads
 * later. If loading has not finished, the export gets no second layer. startExport reads
 * styleConfig directly, so loadStyle must be called first.
 */
package com.valnero.ae.widget;

import app.anim.helper.SdkInitializer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lansosdk.LanSongAe.LSOAeDrawable;
import com.lansosdk.LanSongAe.LSOAeImage;
import com.lansosdk.LanSongAe.LSOLoadAeJsons;
import com.lansosdk.LanSongAe.OnLSOAeJsonLoadedListener;
import com.lansosdk.box.AudioLayer;
import com.lansosdk.box.OnAERenderCompletedListener;
import com.lansosdk.box.OnAERenderErrorListener;
import com.lansosdk.box.OnAERenderProgressListener;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.videoeditor.AECompositionExecute;
import com.lansosdk.videoeditor.AECompositionView;
import com.valnero.ae.data.AeStyleConfig;
import com.valnero.animation.R;

import java.util.Map;
import java.util.Set;

public class AePreviewView extends RelativeLayout {

    public AECompositionView compositionView;

    public AePreviewView(Context context) {
        super(context);
        initView();
    }

    public AePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The layout is inflated without a parent, so the match-parent params passed here are the ones
     * that apply when it is added as a full-size child.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ae_preview_view, null, false);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.compositionView = view.findViewById(R.id.ae_composition_preview);
    }

    public static AECompositionView getCompositionView(AePreviewView view) {
        return view.compositionView;
    }

    /**
     * Set by loadStyle, then read by the load callback and by startExport.
     */
    public AeStyleConfig styleConfig;

    /**
     * The array's second path is null, and only the first returned drawable is used. If loading
     * returns no drawables, the callback stops early and the listener is never called.
     */
    public void loadStyle(final AeStyleConfig styleConfig, final OnAELoadCompletedListener listener) {
        this.styleConfig = styleConfig;
        String[] jsonPaths = new String[]{styleConfig.getJsonPath(), null};
        LSOLoadAeJsons.loadAsync(getContext(), jsonPaths, new OnLSOAeJsonLoadedListener() {
            @Override
            public void onJsonLoaded(LSOAeDrawable[] aeDrawables) {
                if (aeDrawables == null || aeDrawables.length <= 0) {
                    return;
                }
                LSOAeDrawable drawable = aeDrawables[0];
                AePreviewView.this.styleConfig.setDrawable(drawable);
                Map<String, LSOAeImage> textMap = drawable.getImageMap();
                Set<String> textKeys = textMap.keySet();
                // Each image key's number picks a path from the style's list, so a key image_2
                // uses getKey(2), decoded to that image's own width and height. A failed decode
                // leaves the template image unchanged.
                for (String textKey : textKeys) {
                    LSOAeImage lsoAeImage = textMap.get(textKey);
                    int index = AeStyleConfig.parseIndex(textKey);
                    Log.e("yin", "key=" + textKey);
                    Bitmap bitmap = decodeScaled(AePreviewView.this.styleConfig.getKey(index), lsoAeImage.getWidth(), lsoAeImage.getHeight());
                    if (bitmap != null) {
                        drawable.replaceImage(textKey, bitmap);
                    }
                }
                // The size callback is empty, so the listener below fires right after the size
                // request, not after the resize.
                compositionView.setDrawPadSize(drawable.getWidth(), drawable.getHeight(), new onDrawPadSizeChangedListener() {
                    @Override
                    public void onSizeChanged(int viewWidth, int viewHeight) {

                    }
                });
                if (listener != null) {
                    listener.onLoadCompleted();
                }
            }
        });
    }

    /**
     * Decodes in two passes: first only the bounds, to choose a power-of-two sample size, then the
     * pixels. Returns null when the file cannot be decoded.
     */
    private Bitmap decodeScaled(String path, int viewWidth, int viewHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateSampleSize(options, viewWidth, viewHeight);
        options.inJustDecodeBounds = false;
        Bitmap rawBitmap = BitmapFactory.decodeFile(path, options);
        if (rawBitmap == null) {
            return null;
        }
        // crop the centred region scaled by the view/bitmap ratio
        float x = Math.min(1.0f, viewWidth * 1.0f / rawBitmap.getWidth());
        float y = Math.min(1.0f, viewHeight * 1.0f / rawBitmap.getHeight());
        // Example: an 800x600 decode for a 400x300 image gives ratios 0.5 and 0.5, so a 400x300
        // cut starting at 200,150. A decode smaller than the view keeps ratio 1 and is returned
        // whole, not enlarged.
        int rw = (int) (rawBitmap.getWidth() * x);
        int rh = (int) (rawBitmap.getHeight() * y);
        int rx = (int) (rawBitmap.getWidth() * (1 - x) / 2);
        int ry = (int) (rawBitmap.getHeight() * (1 - y) / 2);
        return Bitmap.createBitmap(rawBitmap, rx, ry, rw, rh, null, false);
    }

    /**
     * Doubles the factor while both halved sides still reach the request. Example: a 4000x3000
     * image requested at 500x400 has halves 2000 and 1500. The check passes at factors 1 and 2. At
     * 4, 1500/4 is 375, which is below 400, so 4 is returned and the decode is 1000x750.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int inSampleSize = 1;
        if (outHeight > reqHeight || outWidth > reqWidth) {
            final int halfHeight = outHeight / 2;
            final int halfWidth = outWidth / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Initialises the SDK, then adds layers in a fixed order: the first-layer path, the loaded
     * drawable, the head and tail pair (only when both are set), and audio at full volume. A
     * failed start sends a fixed message to errorListener, so that listener must not be null.
     */
    public void startExport(OnAERenderErrorListener errorListener, OnAERenderProgressListener progressListener, OnAERenderCompletedListener completedListener) {
        SdkInitializer.init(getContext());
        AECompositionExecute execute = null;
        try {
            execute = new AECompositionExecute(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (styleConfig.getFirstLayer() != null) {
            execute.addFirstLayer(styleConfig.getFirstLayer());
        }
        if (styleConfig.getDrawable() != null) {
            execute.addSecondLayer(styleConfig.getDrawable());
        }
        if (styleConfig.getThirdLayerHead() != null && styleConfig.getThirdLayerTail() != null) {
            execute.addThirdLayer(styleConfig.getThirdLayerHead(), styleConfig.getThirdLayerTail());
        }
        if (styleConfig.getAudioPath() != null) {
            AudioLayer audioLayer = execute.addAudioLayer(styleConfig.getAudioPath(), true);
            if (audioLayer != null) {
                audioLayer.setVolume(1.0f);
            }
        }
        execute.setOnAERenderErrorListener(errorListener);
        execute.setOnAERenderProgressListener(progressListener);
        execute.setOnAERenderCompletedListener(completedListener);
        boolean started = execute.startExport();
        if (started) {
            Log.e("yin", "ae preview is running.");
        } else {
            errorListener.onError("AE预览开启失败");
        }
    }

    /**
     * Called once per successful load, after the images are replaced and the draw pad size is
     * requested.
     */
    public interface OnAELoadCompletedListener {
        void onLoadCompleted();
    }

}
