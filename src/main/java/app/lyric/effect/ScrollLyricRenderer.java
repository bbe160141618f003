/*
 * Draws every lyric line at once and rolls the whole block upward over the lyric's time span, like
 * scrolling credits. progress(), covering the first begin time to the last line's end, maps
 * straight to a vertical offset. Each line is drawn in its lineRect with its own style and no
 * per-character highlight. The first frame sets scale, line spacing and the text block's height
 * before any lineRect call.
 */
package app.lyric.effect;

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

public class ScrollLyricRenderer extends LyricLayout {

    public ScrollLyricRenderer(ArrayList<LineInfo> lines) {
        super(lines);
    }

    @Override
    public void drawFrame(Canvas canvas, long timeUs) {
        float progress = progress(timeUs);
        if (progress < 0) {
            return;
        }
        // Here totalHeight is only the stacked text height, including the gaps set just above.
        if (lineSpacing == -1) {
            scale = (canvas.getWidth() * 1.0f) / referenceWidth;
            lineSpacing = referenceWidth / 30;
            totalHeight = (computeHeight());
        }
        canvas.save();
        canvas.scale(scale, scale, 0, 0);
        // Visible height in layout units; the text starts just below the bottom edge at progress = 0.
        float startY = (referenceWidth * 1.f) * canvas.getHeight() / canvas.getWidth();
        float lastHeight = lineRect(lines.size() - 1).height();
        // At progress = 1 this moves up by totalHeight plus startY minus the last line's height, so the
        // last line lies near the top.
        float y = startY - ((totalHeight) + (startY - lastHeight)) * progress;
        // For example startY 1000, totalHeight 2000 and last-line height 40 give y = -1960 at
        // progress 1, putting the last line's top (1960) at the top edge. Past the end progress is
        // 2, which carries the block entirely off screen.
        canvas.translate(0, y);
        for (int i = 0; i < lines.size(); i++) {
            LineInfo line = lines.get(i);
            RectF rect = lineRect(i);
            float x = rect.left;
            float right = rect.right;
            float top = rect.top;
            float bottom = rect.bottom;
            // In mode 3 every word needs a parseable colour, or at least two gradient colours,
            // because nothing is checked before Color.parseColor.
            if (line.getRenderMode() == 3) {
                ArrayList<WordInfo> words = line.getWordInfos();
                Paint paint = new Paint();
                paint.setTextAlign(Paint.Align.LEFT);
                for (int j = 0; j < words.size(); j++) {
                    WordInfo word = words.get(j);
                    paint.setTextSize(word.getSize());
                    String fontPath = word.getTypeface();
                    if (TextUtils.isEmpty(fontPath)) {
                        paint.setTypeface(null);
                    } else {
                        paint.setTypeface(FontLoader.loadTypeface(fontPath));
                    }
                    Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
                    float baseY = (rect.top + rect.bottom) / 2 - (fmi.bottom + fmi.top) / 2;
                    Rect rect1 = measureText(word.getText(), paint);
                    // The vertical gradient uses the first two colours and spans the line rect
                    // from top to bottom.
                    if (word.isGradient()) {
                        String[]colorArrays = word.getGradientColors();
                        LinearGradient g = new LinearGradient(x, top, x, bottom, Color.parseColor(colorArrays[0]), Color.parseColor(colorArrays[1]), Shader.TileMode.CLAMP);
                        paint.setShader(g);
                    } else {
                        paint.setColor(Color.parseColor(word.getColor()));
                        paint.setShader(null);
                    }
                    paint.setFakeBoldText(word.isBold());
                    paint.setUnderlineText(word.isUnderlined());
                    paint.setTextSkewX(word.isSlant() ? -0.5f : 0);
                    canvas.drawText(word.getText(), x, baseY, paint);
                    x += rect1.width();
                }
            } else {
                // Centre alignment with rect.centerX() centres the whole string in one drawText
                // call.
                Paint paint = new Paint();
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setFakeBoldText(line.isBold());
                paint.setUnderlineText(line.isUnderlined());
                paint.setTextSkewX(line.isSlant() ? -0.5f : 0);
                // paint1 exists only to read font metrics for the baseline, with the same typeface
                // and size that applyFont later gives paint.
                Paint paint1 = new Paint();
                LineInfo lineInfo = lines.get(i);
                String fontPath = lineInfo.getFontPath();
                if (TextUtils.isEmpty(fontPath)) {
                    paint1.setTypeface(null);
                } else {
                    paint1.setTypeface(FontLoader.loadTypeface(fontPath));
                }
                paint1.setTextSize(lineInfo.getTextSize());
                RectF rectF = lineRect(i);
                Paint.FontMetricsInt fmi = paint1.getFontMetricsInt();
                float baseY = (rectF.centerY()) - (fmi.bottom + fmi.top) / 2;
                applyFont(line, paint);

                // Mode 2 stretches the gradient from the line rect's left edge to its right, using
                // the line's own stops.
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
                    // A plain line must have a parseable text colour here.
                    paint.setColor(Color.parseColor(line.getTextColor()));
                } else {
                    String[]colorArrays = line.getGradientColors();
                    int[] colors = new int[colorArrays.length];

                    for (int k = 0; k < colorArrays.length; k++) {
                        colors[k] = Color.parseColor(colorArrays[k]);
                    }
                    // Null positions spread the colours evenly; LinearGradient needs at least two
                    // colours.
                    float[] pos = null;
                    LinearGradient g = new LinearGradient(x, top, x, bottom, colors, pos, Shader.TileMode.CLAMP);
                    paint.setShader(g);
                }
                canvas.drawText(line.getStr(), rect.centerX(), baseY, paint);
            }
        }
        canvas.restore();
    }
}
