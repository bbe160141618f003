/*
 * Lays lyric lines out in a shared coordinate space referenceWidth units wide, stacking them top
 * to bottom and centring each horizontally. The constructor measures every line to size that
 * width. measureLine caches each line's size by id, and lineRect and computeHeight build on those
 * sizes. Subclasses set lineSpacing, scale and totalHeight on their first frame, then use
 * lineRect, measureText and progress while drawing.
 */
package app.lyric.effect;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import app.anim.TextBitmapBuilder;
import app.anim.font.FontLoader;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class LyricLayout extends TextBitmapBuilder {
    public ArrayList<LineInfo> lines;
    /**
     * Filled in by subclasses when their first frame initialises the layout.
     */
    public float totalHeight;
    /**
     * Keyed by line id, so lines sharing an id share one measurement, and entries are never
     * cleared once stored.
     */
    public HashMap<String, Rect> rectCache = new HashMap<>();
    /**
     * -1 until a subclass's first frame replaces it; until then lineRect and computeHeight add -1
     * for each gap.
     */
    public float lineSpacing = -1;
    public float scale = 1;
    public float referenceWidth = 600;

    public LyricLayout(ArrayList<LineInfo> lines) {
        super();
        this.lines = lines;
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        // The widest line sets the reference width, with a floor of 600 and 10/9 added for margin.
        // For example a widest line of 720 gives 800, and anything up to 600 gives about 666.7.
        float width = maxLineWidth();
        if (width > 600) {
            referenceWidth = width;
        } else {
            referenceWidth = 600;
        }
        referenceWidth = referenceWidth * 10 / 9;
    }

    public RectF lineRect(int idx) {
        float cX = referenceWidth / 2;
        float cY = 0;
        float height = 0;
        for (int i = 0; i <= idx; i++) {
            Rect rect = measureLine(lines.get(i));
            cY += rect.height();
            if (i == idx) {
                height = rect.height();
            }
        }
        cY += lineSpacing * idx;
        cY -= height / 2;
        Rect rect = measureLine(lines.get(idx));
        float left = cX - rect.width() / 2;
        float right = cX + rect.width() / 2;
        float top = cY - rect.height() / 2;
        float bottom = cY + rect.height() / 2;
        return new RectF(left, top, right, bottom);
    }

    /**
     * Returns -1 before the first line, 2 after the last, otherwise 0..1; compares milliseconds (timeUs /
     * 1000) to begin times, so begin time and duration are in milliseconds.
     */
    public float progress(long timeUs) {
        // An empty lyric is treated as not started.
        if (lines.size() == 0) {
            return -1;
        }
        long start = lines.get(0).getBeginTime();
        long end = (lines.get(lines.size() - 1).getBeginTime() + lines.get(lines.size() - 1).getDuration());
        long timeMs = timeUs / 1000;
        if (timeMs < start) {
            return -1;
        }
        if (timeMs > end) {
            return 2;
        }
        return 1.0f * (timeMs - start) / (end - start);
    }

    public final float maxLineWidth() {
        float width = 0;
        for (int i = 0; i < lines.size(); i++) {
            Rect rect = measureLine(lines.get(i));
            if (rect.width() > width) {
                width = rect.width();
            }
        }
        return width;
    }

    /**
     * Returns only a width and a height, with origin at zero; lineRect does the positioning.
     */
    public final Rect measureLine(LineInfo line) {
        if (rectCache.containsKey(line.getId())) {
            return rectCache.get(line.getId());
        }
        // render mode 3: the line is made of separately styled words
        if (line.getRenderMode() == 3) {
            Paint paint = new Paint();
            ArrayList<WordInfo> words = line.getWordInfos();
            int width = 0;
            int height = 0;
            for (int i = 0; i < words.size(); i++) {
                WordInfo word = words.get(i);
                paint.setFakeBoldText(word.isBold());
                paint.setUnderlineText(word.isUnderlined());
                paint.setTextSkewX(word.isSlant() ? -0.5f : 0);
                paint.setTextSize(word.getSize());
                String fontPath = word.getTypeface();
                if (TextUtils.isEmpty(fontPath)) {
                    paint.setTypeface(null);
                } else {
                    paint.setTypeface(FontLoader.loadTypeface(fontPath));
                }
                Rect rect = measureText(word.getText(), paint);
                width += rect.width();
                if (rect.height() > height) {
                    height = rect.height();
                }
            }
            Rect rect = new Rect(0, 0, width, height);
            rectCache.put(line.getId(), rect);
            return rect;
        }
        String fontPath = line.getFontPath();
        Paint paint = new Paint();
        paint.setFakeBoldText(line.isBold());
        paint.setUnderlineText(line.isUnderlined());
        paint.setTextSkewX(line.isSlant() ? -0.5f : 0);
        if (TextUtils.isEmpty(fontPath)) {
            paint.setTypeface(null);
        } else {
            paint.setTypeface(FontLoader.loadTypeface(fontPath));
        }
        paint.setTextSize(line.getTextSize());
        Rect rect = measureText(line.getStr(), paint);
        rectCache.put(line.getId(), rect);
        return rect;
    }

    /**
     * Width is the advance truncated to int, and height is ascent to descent from the font metrics
     * rather than glyph bounds, so any text at a given font and size has the same height.
     */
    public Rect measureText(String text, Paint paint) {
        Rect bounds = new Rect();
        float w = paint.measureText(text);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        int height = fmi.descent - fmi.ascent;

        bounds.left = 0;
        bounds.right = (int) w;
        bounds.top = 0;
        bounds.bottom = height;
        return bounds;
    }

    /**
     * 统一排版参数
     */
    public void applyFont(LineInfo line, Paint paint) {
        String path = line.getFontPath();
        if (TextUtils.isEmpty(path)) {
            paint.setTypeface(null);
        } else {
            paint.setTypeface(FontLoader.loadTypeface(path));
        }
        paint.setTextSize(line.getTextSize());
    }

    /**
     * Only meaningful once lineSpacing is set; before that every gap counts as -1.
     */
    public float computeHeight() {
        float height = 0;
        for (int i = 0; i < lines.size(); i++) {
            LineInfo line = lines.get(i);
            Rect rect = measureLine(line);
            height += rect.height();
        }
        height += lineSpacing * (lines.size() - 1);
        return height;
    }

}
