/*
 * Displays one bitmap in a DrawPadView, applies a filter chosen by name, and can capture one
 * rendered frame as a Bitmap. Construction inflates the layout and builds the name-to-filter
 * table. The draw pad is set up only when onActivityResume runs: after a 100 ms delay it sizes the
 * pad, and the size callback stores the dimensions and starts the pad. The bitmap layer is added
 * only once both a bitmap and a nonzero size are known, so whichever of setBitmap or the size
 * callback comes last adds it. The chosen filter is kept in mLanSongFilter and applied again to
 * every new layer.
 */
package com.valnero.animation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.onDrawPadOutFrameListener;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.videoeditor.DrawPadView;
import com.lansosdk.videoeditor.FilterLibrary;
import com.lansosdk.videoeditor.FilterList;
import com.valnero.animation.R;

public class PicFilterView extends RelativeLayout {

    /**
     * Receives the frame captured by exportBitmap, delivered from the draw pad's frame listener
     * rather than returned directly.
     */
    public interface ExportCallback {
        void onExported(Bitmap bitmap);
    }

    /**
     * Source image, null until setBitmap is called; exportBitmap reads its width and height, so a
     * bitmap must be set before exporting.
     */
    public Bitmap mOrgBitmap;
    public DrawPadView mDrawPadView;
    /**
     * The layer now on the pad, or null; removeBitmapLayer clears it so that setBitmap never
     * leaves an old layer under the new one.
     */
    public BitmapLayer mBitmapLayer;
    /**
     * Pad size from the size callback; both stay zero until then, which keeps addBitmapLayer from
     * adding a layer too early.
     */
    public int mViewWidth;
    public int mViewHeight;

    public FilterList mFilterList;
    /**
     * Last filter chosen through setFilter(String), kept so it can be applied to layers created
     * later.
     */
    public LanSongFilter mLanSongFilter;

    public PicFilterView(Context context) {
        super(context);
        init();
    }

    public PicFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PicFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns without effect while the size or the bitmap is missing; the later of setBitmap or
     * the size callback calls this again and succeeds.
     */
    private void addBitmapLayer() {
        if (mViewWidth == 0 || mViewHeight == 0 || mOrgBitmap == null) {
            return;
        }
        mBitmapLayer = mDrawPadView.addBitmapLayer(mOrgBitmap);
        // Scales the layer to the full pad width and height recorded by the size callback.
        mBitmapLayer.setScaledValue(mViewWidth, mViewHeight);
        // A filter chosen before the layer existed is applied here, so the choice survives layer
        // rebuilds.
        setFilter();
    }

    /**
     * The first argument of each entry is the exact key that callers must pass to
     * setFilter(String); a name that differs in any character is a different key.
     */
    private void getAllFilter() {
        mFilterList = new FilterList();

        mFilterList.addFilter("无", FilterLibrary.FilterType.NONE);
        mFilterList.addFilter("美颜", FilterLibrary.FilterType.BEAUTIFUL);
        mFilterList.addFilter("1AMARO", FilterLibrary.FilterType.AMARO);
        mFilterList.addFilter("2RISE", FilterLibrary.FilterType.RISE);
        mFilterList.addFilter("3HUDSON", FilterLibrary.FilterType.HUDSON);
        mFilterList.addFilter("4XPROII", FilterLibrary.FilterType.XPROII);
        mFilterList.addFilter("5SIERRA", FilterLibrary.FilterType.SIERRA);
        mFilterList.addFilter("6LOMOFI", FilterLibrary.FilterType.LOMOFI);
        mFilterList.addFilter("7EARLYBIRD", FilterLibrary.FilterType.EARLYBIRD);
        mFilterList.addFilter("8SUTRO", FilterLibrary.FilterType.SUTRO);
        mFilterList.addFilter("9TOASTER", FilterLibrary.FilterType.TOASTER);
        mFilterList.addFilter("10BRANNAN", FilterLibrary.FilterType.BRANNAN);
        mFilterList.addFilter("11INKWELL", FilterLibrary.FilterType.INKWELL);
        mFilterList.addFilter("12WALDEN", FilterLibrary.FilterType.WALDEN);
        mFilterList.addFilter("13HEFE", FilterLibrary.FilterType.HEFE);
        mFilterList.addFilter("14VALENCIA", FilterLibrary.FilterType.VALENCIA);
        mFilterList.addFilter("15NASHVILLE", FilterLibrary.FilterType.NASHVILLE);
        mFilterList.addFilter("16If1977", FilterLibrary.FilterType.IF1977);
        mFilterList.addFilter("17LORDKELVIN", FilterLibrary.FilterType.LORDKELVIN);
        mFilterList.addFilter("区域透明", FilterLibrary.FilterType.LanSongMASK);
        mFilterList.addFilter("负片", FilterLibrary.FilterType.INVERT);
        mFilterList.addFilter("像素方块", FilterLibrary.FilterType.PIXELATION);
        mFilterList.addFilter("Vignette加轮廓", FilterLibrary.FilterType.VIGNETTE);
        mFilterList.addFilter("加减雾", FilterLibrary.FilterType.HAZE);
        mFilterList.addFilter("玻璃球效果", FilterLibrary.FilterType.GLASS_SPHERE);
        mFilterList.addFilter("球面折射", FilterLibrary.FilterType.SPHERE_REFRACTION);
        mFilterList.addFilter("扩散扭曲", FilterLibrary.FilterType.PINCH_DISTORTION);
        mFilterList.addFilter("中心扭曲", FilterLibrary.FilterType.STRETCH_DISTORTION);
        mFilterList.addFilter("Bulge Distortion凸凹调节", FilterLibrary.FilterType.BULGE_DISTORTION);
        mFilterList.addFilter("亮度", FilterLibrary.FilterType.BRIGHTNESS);
        mFilterList.addFilter("高斯模糊", FilterLibrary.FilterType.LanSongBLUR);
        mFilterList.addFilter("旋涡", FilterLibrary.FilterType.SWIRL);
        mFilterList.addFilter("色调分离", FilterLibrary.FilterType.POSTERIZE);
        mFilterList.addFilter("复古", FilterLibrary.FilterType.SEPIA);
        mFilterList.addFilter("阴影高亮", FilterLibrary.FilterType.HIGHLIGHT_SHADOW);
        mFilterList.addFilter("单色", FilterLibrary.FilterType.MONOCHROME);
        mFilterList.addFilter("白平衡", FilterLibrary.FilterType.WHITE_BALANCE);
        mFilterList.addFilter("曝光度", FilterLibrary.FilterType.EXPOSURE);
        mFilterList.addFilter("色调", FilterLibrary.FilterType.HUE);
        mFilterList.addFilter("伽玛", FilterLibrary.FilterType.GAMMA);
        mFilterList.addFilter("假彩色", FilterLibrary.FilterType.FALSE_COLOR);
        mFilterList.addFilter("颜色平衡", FilterLibrary.FilterType.COLOR_BALANCE);
        mFilterList.addFilter("暗色调节", FilterLibrary.FilterType.LEVELS_FILTER_MIN);
        mFilterList.addFilter("Lookup (Amatorka)查找表", FilterLibrary.FilterType.LOOKUP_AMATORKA);
        mFilterList.addFilter("Crosshatch交叉阴影网格", FilterLibrary.FilterType.CROSSHATCH);
        mFilterList.addFilter("CGA Color Space", FilterLibrary.FilterType.CGA_COLORSPACE);
        mFilterList.addFilter("Kuwahara", FilterLibrary.FilterType.KUWAHARA);
        mFilterList.addFilter("Halftone棉麻", FilterLibrary.FilterType.HALFTONE);
        mFilterList.addFilter("Opacity透明度", FilterLibrary.FilterType.OPACITY);
        mFilterList.addFilter("RGB颜色调整", FilterLibrary.FilterType.RGB);
        mFilterList.addFilter("Grayscale灰度", FilterLibrary.FilterType.GRAYSCALE);
        mFilterList.addFilter("Contrast对比度", FilterLibrary.FilterType.CONTRAST);
        mFilterList.addFilter("Saturation饱和度", FilterLibrary.FilterType.SATURATION);

        // Blend types are listed in their own group after the single-image adjustments.
        mFilterList.addFilter("Blend (Difference)", FilterLibrary.FilterType.BLEND_DIFFERENCE);
        mFilterList.addFilter("Blend (Source Over)", FilterLibrary.FilterType.BLEND_SOURCE_OVER);
        mFilterList.addFilter("Blend (Color Burn)", FilterLibrary.FilterType.BLEND_COLOR_BURN);
        mFilterList.addFilter("Blend (Color Dodge)", FilterLibrary.FilterType.BLEND_COLOR_DODGE);
        mFilterList.addFilter("Blend (Darken)", FilterLibrary.FilterType.BLEND_DARKEN);
        mFilterList.addFilter("Blend (Dissolve)", FilterLibrary.FilterType.BLEND_DISSOLVE);
        mFilterList.addFilter("Blend (Exclusion)", FilterLibrary.FilterType.BLEND_EXCLUSION);
        mFilterList.addFilter("Blend (Hard Light)", FilterLibrary.FilterType.BLEND_HARD_LIGHT);
        mFilterList.addFilter("Blend (Lighten)", FilterLibrary.FilterType.BLEND_LIGHTEN);
        mFilterList.addFilter("Blend (Add)", FilterLibrary.FilterType.BLEND_ADD);
        mFilterList.addFilter("Blend (Divide)", FilterLibrary.FilterType.BLEND_DIVIDE);
        mFilterList.addFilter("Blend (Multiply)", FilterLibrary.FilterType.BLEND_MULTIPLY);
        mFilterList.addFilter("Blend (Overlay)", FilterLibrary.FilterType.BLEND_OVERLAY);
        mFilterList.addFilter("Blend (Screen)", FilterLibrary.FilterType.BLEND_SCREEN);
        mFilterList.addFilter("Blend (Alpha)", FilterLibrary.FilterType.BLEND_ALPHA);
        mFilterList.addFilter("Blend (Color)", FilterLibrary.FilterType.BLEND_COLOR);
        mFilterList.addFilter("Blend (Hue)", FilterLibrary.FilterType.BLEND_HUE);
        mFilterList.addFilter("Blend (Saturation)", FilterLibrary.FilterType.BLEND_SATURATION);
        mFilterList.addFilter("Blend (Luminosity)", FilterLibrary.FilterType.BLEND_LUMINOSITY);
        mFilterList.addFilter("Blend (Linear Burn)", FilterLibrary.FilterType.BLEND_LINEAR_BURN);
        mFilterList.addFilter("Blend (Soft Light)", FilterLibrary.FilterType.BLEND_SOFT_LIGHT);
        mFilterList.addFilter("Blend (Subtract)", FilterLibrary.FilterType.BLEND_SUBTRACT);
        mFilterList.addFilter("Blend (Chroma Key)", FilterLibrary.FilterType.BLEND_CHROMA_KEY);
        mFilterList.addFilter("Blend (Normal)", FilterLibrary.FilterType.BLEND_NORMAL);

        mFilterList.addFilter("EMBOSS粗麻", FilterLibrary.FilterType.EMBOSS);
        mFilterList.addFilter("3x3转换", FilterLibrary.FilterType.THREE_X_THREE_CONVOLUTION);
        mFilterList.addFilter("Laplacian浮雕", FilterLibrary.FilterType.LAPLACIAN);
        mFilterList.addFilter("Toon", FilterLibrary.FilterType.TOON);
    }

    private void init() {
        // Inflated without a parent and then added with MATCH_PARENT, so the inflated content
        // fills this layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pic_filter_view, null, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mDrawPadView = (DrawPadView) view.findViewById(R.id.draw_pad_view);

        // Built at construction so setFilter can be called before the draw pad has started.
        getAllFilter();
    }

    private void initDrawPad() {
        // Sets the pad to refresh on its own in AUTO_FLUSH mode, with 30 as the rate argument.
        mDrawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 30);
        // Uses the view's current width and height, which are zero until the view has been laid
        // out.
        mDrawPadView.setDrawPadSize(mDrawPadView.getWidth(), mDrawPadView.getHeight(), new onDrawPadSizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                // Stored before startDrawPad so that addBitmapLayer, called from it, passes its
                // size check.
                mViewWidth = width;
                mViewHeight = height;
                startDrawPad();
            }
        });
    }

    /**
     * Safe to call with no layer present; the field is nulled so setFilter does not target a
     * removed layer.
     */
    private void removeBitmapLayer() {
        if (mBitmapLayer != null) {
            mDrawPadView.removeLayer(mBitmapLayer);
            mBitmapLayer = null;
        }
    }

    /**
     * Does nothing when either the filter or the layer is missing; addBitmapLayer calls this again
     * once a layer exists.
     */
    private void setFilter() {
        if (mLanSongFilter != null && mBitmapLayer != null) {
            mBitmapLayer.switchFilterTo(mLanSongFilter);
        }
    }

    private void startDrawPad() {
        // The layer is added while the pad is paused, so it is in place before drawing continues;
        // resume runs even when starting fails, in which case no layer is added.
        mDrawPadView.pauseDrawPad();
        if (mDrawPadView.startDrawPad()) {
            addBitmapLayer();
        }
        mDrawPadView.resumeDrawPad();
    }

    public void exportBitmap(final ExportCallback callback) {
        // Output frames are requested at the source bitmap's size rather than the pad's size, so a
        // 1080x720 bitmap shown on a 720x720 pad is exported as 1080x720.
        mDrawPadView.setOnDrawPadOutFrameListener(mOrgBitmap.getWidth(), mOrgBitmap.getHeight(), 1, new onDrawPadOutFrameListener() {
            @Override
            public void onDrawPadOutFrame(DrawPad v, Object bitmap, int videoPts, long drawPts) {
                // A null callback is allowed; the frame is then dropped, but the listener is still
                // removed.
                if (callback != null) {
                    callback.onExported((Bitmap)bitmap);
                }

                // one frame is enough, stop listening
                mDrawPadView.setOnDrawPadOutFrameListener(0, 0, 0, null);
            }
        });
    }

    /**
     * Stops the pad; onActivityResume sizes and starts it again through initDrawPad.
     */
    public void onActivityPause() {
        mDrawPadView.stopDrawPad();
    }

    public void onActivityResume() {
        // The Handler posts to the calling thread's looper, and the 100 ms delay gives the view
        // time to be laid out, since initDrawPad reads its width and height.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDrawPad();
            }
        }, 100);
    }

    /**
     * The old layer is removed first; if the pad size is not known yet, addBitmapLayer returns
     * early and the size callback adds the layer later.
     */
    public void setBitmap(Bitmap bitmap) {
        mOrgBitmap = bitmap;
        removeBitmapLayer();
        addBitmapLayer();
    }

    public void setFilter(String filterName) {
        // Replaces the stored filter, then applies it right away when a layer already exists.
        mLanSongFilter = mFilterList.getFilter(getContext(), filterName);
        setFilter();
    }
}
