/*
 * Caption style with editing locked off that draws the lines through a BitmapLyricRenderer, built
 * in initAnimation only once both a non-empty line list and a bitmap are present.
 */
package app.caption.style;

import android.graphics.Bitmap;

import app.animation.effect.CaptionLayout;
import app.lyric.effect.BitmapLyricRenderer;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class BitmapCaptionStyle extends EditlessCaptionStyle {

    public int bitmapType;

    /**
     * Must be assigned, along with bitmapType, before initAnimation; when null, no renderer is
     * created and the first drawable slot stays empty.
     */
    public Bitmap bitmap;

    public BitmapCaptionStyle(CaptionOptions captionOptions, ArrayList<LineInfo> lines) {
        super(captionOptions, lines);

        setEdit(false);
    }

    @Override
    public CaptionLayout getCaptionAnimator(LineInfo line) {
        return null;
    }

    @Override
    public void initAnimation() {
        release();

        mExecutors.clear();

        clearAllDrawables();

        // Unlike most styles here, an empty list is rejected as well as a null one.
        if (mLineInfos == null || mLineInfos.size() == 0)
            return;

        if (bitmap == null) {
            return;
        }

        mDrawable1 = new BitmapLyricRenderer(mLineInfos, bitmap, bitmapType);
    }
}
