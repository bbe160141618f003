package app.caption.animation.flip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import app.animation.effect.CaptionLayout;

/**
 * Draws one word bitmap of a caption line in place of CaptionLayout.drawWord.
 */
public interface WordRenderCallback extends CaptionLayout.WordRenderer {

    /**
     * Implementors also have to satisfy CaptionLayout.WordRenderer, which this extends.
     */
    void render(Canvas canvas, float progress, int index, int charCount, Bitmap word, RectF bounds);
}
