/*
 * Renders lyrics one line at a time, centred on the canvas, with a bitmap bouncing over the
 * character being sung. drawFrame picks the current line from the time and slides the view from
 * the previous line's centre to the current one's during the line's first 300 ms. It then draws
 * the previous line, fading it out, and the next line, and finally the current line. drawLineText
 * lays out characters, or separately styled words, left to right from the line's lineRect. It
 * squashes the highlighted one vertically and calls drawBouncingBitmap, which moves the bitmap in
 * an arc, rotates it and fades it. Scale and line spacing are inherited from LyricLayout and set
 * on the first frame, before any lineRect call.
 */
package app.lyric.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import app.anim.font.FontLoader;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;

import java.util.ArrayList;

public class BitmapLyricRenderer extends LyricLayout {
    /**
     * Drawn over the highlighted character at 120% of bitmapSize; it must be non-null whenever a
     * line is drawn with a highlight.
     */
    public Bitmap bounceBitmap;
    /**
     * Side of the bitmap's square in layout units before the 120% enlargement; for example 50
     * gives a 60 by 60 destination square.
     */
    public int bitmapSize;

    public BitmapLyricRenderer(ArrayList<LineInfo> lines, Bitmap bounceBitmap, int size) {
        super(lines);
        this.bounceBitmap = bounceBitmap;
        this.bitmapSize = size;
    }


    /**
     * Vertical scale for the highlighted character: it falls from 1 at t = 0 to 0.5 at t = 0.5
     * along 1 - 0.5u², then rises back to 1 at t = 1 along 0.5 + 0.5(2u - u²), where u rescales
     * each half to 0..1. For example t = 0.25 gives u = 0.5 and 0.875, and t = 0.75 also gives
     * 0.875.
     */
    public final float easeCurve(float t) {
        if (t < 0.5f) {
            float tt = t / 0.5f; // 0-1
            return 1 + tt * tt * (-0.5f);
        } else {
            float tt = (t - 0.5f) / 0.5f; // 0-1
            return 0.5f + 0.5f * (2 * tt - tt * tt);
        }
    }

    /**
     * Draws bounceBitmap above the active character, 120% of bitmapSize, moving across the character as
     * progress goes 0..1.
     */
    public final void drawBouncingBitmap(Canvas canvas, int idx, float progress, int total, float left, Rect rect, float top) {
        // Truncated to int, so for example 50 gives 60.
        int totalSize = (int) (bitmapSize * 120.0f / 100.f);
        int bouncingHeight = 60;
        float offY = 0;
        // The height fraction is 1 at progress 0, drops to 0 at 0.5 and climbs back to 1 at
        // progress 1, so the bitmap lands at mid-character. Scaled by 60 and offset by 30, its
        // bottom edge sits 30 units above the line top at both ends and 30 below it at the
        // landing.
        if (progress < 0.5f) {
            float tt = progress / 0.5f;
            offY = 1 - tt * tt;
        } else {
            float tt = (progress - 0.5f) / 0.5f; // 0-1
            offY = 2 * tt - tt * tt;
        }
        offY = bouncingHeight * offY;
        Rect src = new Rect(0, 0, bounceBitmap.getWidth(), bounceBitmap.getHeight());
        // The bitmap's bottom centre moves from the character's left edge to its right edge;
        // totalSize / 2 is integer division, so an odd size loses half a unit on each side.
        float dcX = left + rect.width() * progress;
        float dcY = top - offY + 30;
        RectF dst = new RectF(dcX - totalSize / 2, dcY - totalSize, dcX + totalSize / 2, dcY);
        canvas.save();
        int deg = 0;
        int deg1 = 0;
        // Each character turns the bitmap a further quarter turn, starting where the previous
        // character's turn ended; for example idx 5 falls in case 1 and rotates from 90 to 180
        // degrees.
        switch (idx % 4) {
            case 0:
                deg = 0;
                deg1 = 90;
                break;
            case 1:
                deg = 90;
                deg1 = 180;
                break;
            case 2:
                deg = 180;
                deg1 = 270;
                break;
            case 3:
                deg = 270;
                deg1 = 360;
                break;
        }
        int angle = (int) (deg + progress * (deg1 - deg));
        // Rotates about the destination's centre; the restore at the end keeps the rotation from
        // reaching later drawing.
        canvas.rotate(angle, dst.centerX(), dst.centerY());
        int alpha = 255;
        // The last character fades the bitmap out over its second half, and the first fades it in
        // over its first half. For example progress 0.75 on the last gives 255 - 127 = 128. With a
        // single character both apply, the first branch taking progress above 0.5.
        if (idx == total - 1 && progress > 0.5f) {
            alpha = 255 - (int) ((progress - 0.5f) * 255 / 0.5f);
        } else if (idx == 0 && progress < 0.5f) {
            alpha = (int) (progress * 255 / 0.5f);
        }
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(bounceBitmap, src, dst, paint);
        canvas.restore();
    }


    /**
     * charIdx -1 draws the line with no highlight, as drawFrame does for neighbouring lines. lineA
     * is the alpha of every non-highlighted glyph. progress (0..1) drives easeCurve and the bitmap
     * for the glyph at charIdx.
     */
    public void drawLineText(Canvas canvas, int lineIdx, int charIdx, float progress, int lineA) {
        LineInfo line = lines.get(lineIdx);
        String emojiColor = line.getEmojiColor();
        if (TextUtils.isEmpty(emojiColor)) {
            emojiColor = "#FF4950";
        }
        String highlightColor = emojiColor;
        // x starts at the left edge that lineRect centres using measureLine's width, and each
        // glyph advances it by its own measured width.
        RectF rect = lineRect(lineIdx);
        float x = rect.left;
        float right = rect.right;
        float top = rect.top;
        float bottom = rect.bottom;

        // Render mode 3 styles each word separately, so here i and charIdx count words, and
        // words.size() is the total passed on for the bitmap's fade.
        if (line.getRenderMode() == 3) {
            ArrayList<WordInfo> words = line.getWordInfos();
            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.LEFT);
            float wordX = x;
            for (int i = 0; i < words.size(); i++) {
                WordInfo word = words.get(i);
                // One Paint is reused across words, so a word with no colour or gradient keeps
                // whatever colour and shader the previous word left on it.
                paint.setTextSize(word.getSize());
                String fontPath = word.getTypeface();
                if (TextUtils.isEmpty(fontPath)) {
                    paint.setTypeface(null);
                } else {
                    paint.setTypeface(FontLoader.loadTypeface(fontPath));
                }
                Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
                // Centres the font's top-to-bottom metrics on the line rect's vertical midpoint;
                // fmi.top is negative, and the halving is integer division.
                float baseY = (rect.top + rect.bottom) / 2 - (fmi.bottom + fmi.top) / 2;
                Rect rect1 = measureText(word.getText(), paint);
                // A word gradient runs vertically over the line rect and needs exactly two
                // colours; any other count falls back to the line's text colour when one is set.
                if (word.isGradient()) {
                    String[] colorArrays = word.getGradientColors();
                    if (colorArrays.length == 2) {
                        int[] colors = new int[colorArrays.length];
                        for (int j = 0; j < colorArrays.length; j++) {
                            colors[j] = Color.parseColor(colorArrays[j]);
                        }
                        float[] pos = new float[]{0f, 1f};
                        LinearGradient g = new LinearGradient(x, top, x, bottom, colors, pos, Shader.TileMode.CLAMP);
                        paint.setShader(g);
                    } else {
                        if (!TextUtils.isEmpty(line.getTextColor())) {
                            paint.setColor(Color.parseColor(line.getTextColor()));
                            paint.setShader(null);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(word.getColor())) {
                        paint.setColor(Color.parseColor(word.getColor()));
                        paint.setShader(null);
                    }
                }
                paint.setFakeBoldText(word.isBold());
                paint.setUnderlineText(word.isUnderlined());
                paint.setTextSkewX(word.isSlant() ? -0.5f : 0);
                // Taken after the word's own style is applied so the non-highlighted branch can
                // put it back if the highlight branch has changed the paint.
                Shader oldShader = paint.getShader();
                int oldColor = paint.getColor();
                if (i == charIdx) {
                    paint.setColor(Color.parseColor(highlightColor));
                    paint.setShader(null);
                    canvas.save();
                    // Squashes the glyph vertically toward the line's bottom edge about its
                    // horizontal centre; save and restore confine the scale to this one glyph.
                    canvas.scale(1, easeCurve(progress), rect1.width() / 2 + wordX, bottom);
                    canvas.drawText(word.getText(), wordX, baseY, paint);
                    canvas.restore();
                    // Drawn after the restore so the bitmap is not squashed with the glyph.
                    drawBouncingBitmap(canvas, charIdx, progress, words.size(), wordX, rect1, top);
                } else {
                    paint.setColor(oldColor);
                    paint.setShader(oldShader);
                    // Set after setColor, because setColor replaces the alpha with the colour's
                    // own.
                    paint.setAlpha(lineA);
                    canvas.drawText(word.getText(), wordX, baseY, paint);
                }
                wordX += rect1.width();
            }
        } else {
            // Every other mode styles the whole line alike; applyFont supplies its typeface and
            // text size.
            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFakeBoldText(line.isBold());
            paint.setUnderlineText(line.isUnderlined());
            paint.setTextSkewX(line.isSlant() ? -0.5f : 0);
            applyFont(line, paint);
            // Mode 2 uses a horizontal gradient across the line's width with the line's own stops;
            // LinearGradient needs the colour and position arrays to be the same length.
            if (line.getRenderMode() == 2) {
                int[] colors = new int[line.getGradientColors().length];
                for (int j = 0; j < line.getGradientColors().length; j++) {
                    colors[j] = Color.parseColor(line.getGradientColors()[j]);
                }
                float[] pos = new float[line.getGradientPosition().length];
                for (int j = 0; j < line.getGradientPosition().length; j++) {
                    pos[j] = line.getGradientPosition()[j];
                }
                LinearGradient g = new LinearGradient(x, top, right, top, colors, pos, Shader.TileMode.CLAMP);
                paint.setShader(g);
            } else if (!line.isGradient()) {
                if (!TextUtils.isEmpty(line.getTextColor())) {
                    paint.setColor(Color.parseColor(line.getTextColor()));
                    paint.setShader(null);
                }
            } else {
                // The line-level gradient follows the same rule as the word-level one: vertical,
                // exactly two colours, otherwise the text colour.
                String[] colorArrays = line.getGradientColors();
                if (colorArrays.length == 2) {
                    int[] colors = new int[colorArrays.length];
                    for (int j = 0; j < colorArrays.length; j++) {
                        colors[j] = Color.parseColor(colorArrays[j]);
                    }
                    float[] pos = new float[]{0f, 1f};
                    LinearGradient g = new LinearGradient(x, top, x, bottom, colors, pos, Shader.TileMode.CLAMP);
                    paint.setShader(g);
                } else {
                    if (!TextUtils.isEmpty(line.getTextColor())) {
                        paint.setColor(Color.parseColor(line.getTextColor()));
                        paint.setShader(null);
                    }
                }
            }
            // Captures the line style so each glyph after the highlighted one gets it back.
            Shader oldShader = paint.getShader();
            int oldColor = paint.getColor();

            // Each char is one UTF-16 unit, matching the way drawFrame counts characters when it
            // picks charIdx.
            char[] chars = line.getStr().toCharArray();

            for (int i = 0; i < chars.length; i++) {
                String text = chars[i] + "";
                Rect rect1 = measureText(text, paint);
                Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
                float baseY = (rect.top + rect.bottom) / 2 - (fmi.bottom + fmi.top) / 2;
                if (i == charIdx) {
                    paint.setColor(Color.parseColor(highlightColor));
                    paint.setShader(null);
                    canvas.save();
                    canvas.scale(1, easeCurve(progress), rect1.width() / 2 + x, bottom);
                    canvas.drawText(text, x, baseY, paint);
                    canvas.restore();
                    // Passing chars.length lets the first and last characters fade the bitmap in
                    // and out.
                    drawBouncingBitmap(canvas, charIdx, progress, chars.length, x, rect1, top);

                } else {
                    paint.setColor(oldColor);
                    paint.setShader(oldShader);
                    paint.setAlpha(lineA);
                    canvas.drawText(text, x, baseY, paint);
                }
                x += rect1.width();
            }
        }
    }


    @Override
    public void drawFrame(Canvas canvas, long timeUs) {
        // Only the before-the-first-line case stops drawing; after the last line progress is 2 and
        // the final line stays on screen.
        float progress = progress(timeUs);
        if (progress < 0) {
            return;
        }
        long timeMs = timeUs / 1000;
        int lineIdx = -1;
        float runProgress = 0;
        for (int i = lines.size() - 1; i >= 0; i--) {
            // Strict comparison: a line becomes current only in the millisecond after its begin time.
            if (timeMs > lines.get(i).getBeginTime()) {
                lineIdx = i;
                break;
            }
        }
        if (lineIdx == -1) {
            return;
        }
        // For any line but the first, runProgress goes from 0 to 1 over the first 300 ms after its
        // begin time, or over its whole duration if that is shorter. For example begin 1000,
        // duration 200 and time 1050 give 0.25. A zero duration reaches the later branch, because
        // timeMs is always past startMs, so nothing divides by zero.
        if (lineIdx > 0) {
            long startMs = lines.get(lineIdx).getBeginTime();
            long endMs = lines.get(lineIdx).getBeginTime() + 300;
            if (lines.get(lineIdx).getDuration() < 300) {
                endMs = lines.get(lineIdx).getBeginTime() + lines.get(lineIdx).getDuration();
            }
            if (timeMs >= startMs && timeMs <= endMs) {
                runProgress = (1.0f * (timeMs - startMs) / (endMs - startMs));
            } else if (timeMs > endMs) {
                runProgress = 1;
            }
        }
        // -1 marks the first frame. scale maps referenceWidth to the canvas width, and lineSpacing
        // must be set before any lineRect call because it enters every line's position.
        if (lineSpacing == -1) {
            scale = (canvas.getWidth() * 1.0f) / referenceWidth;
            lineSpacing = referenceWidth / 30;
            totalHeight = referenceWidth * canvas.getHeight() / canvas.getWidth();
            totalHeight += computeHeight();
        }
        canvas.save();
        canvas.scale(scale, scale, 0, 0);
        RectF targetRect = lineRect(lineIdx);
        // runProgress is non-zero only when lineIdx > 0, so lineIdx - 1 is a valid index here.
        if (runProgress > 0) {
            RectF lastRect = lineRect(lineIdx - 1);
            float cpy1 = lastRect.centerY();
            float cpy2 = targetRect.centerY();
            float cpy = cpy1 + (cpy2 - cpy1) * runProgress;
            // referenceWidth * h / w is the visible height in layout units, so this puts the
            // interpolated centre on the canvas's vertical middle.
            canvas.translate(0, referenceWidth * 0.5f * canvas.getHeight() / canvas.getWidth() - cpy);

        } else {
            canvas.translate(0, referenceWidth * 0.5f * canvas.getHeight() / canvas.getWidth() - targetRect.centerY());
        }
        // Only the previous and next lines are drawn beside the current one; the previous line
        // fades out as the view slides away from it.
        for (int i = 0; i < lines.size(); i++) {
            if (lineIdx == i) {
                continue;
            }
            if (i >= lineIdx - 1 && i <= lineIdx + 1) {
                int lineA = 255;
                if (i == lineIdx - 1) {
                    lineA = (int) (255 - (255 * runProgress));
                }
                drawLineText(canvas, i, -1, 0, lineA);
            }
        }
        LineInfo line = lines.get(lineIdx);
        // Past the line's end lineProgress exceeds 1, so charIdx reaches chars.length and no glyph
        // matches, which leaves the line unhighlighted.
        float lineProgress = 1.0f * (timeMs - line.getBeginTime()) / line.getDuration();
        char[] chars = lines.get(lineIdx).getStr().toCharArray();

        int charIdx = (int) Math.floor(chars.length * lineProgress);
        float currentProgress = 1.0f * charIdx / chars.length;
        // Progress within the current character. For example with 4 chars and lineProgress 0.6,
        // charIdx is 2, its span is 0.5 to 0.75, and the result is 0.1 / 0.25 = 0.4.
        float _charProgress = 1.0f * (lineProgress - currentProgress) / (1.0f * (charIdx + 1) / chars.length - currentProgress);
        drawLineText(canvas, lineIdx, charIdx, _charProgress, 255);
        canvas.restore();
    }

}
