/*
 * Caption layer for one LineInfo that renders its text into fill and stroke bitmap lists and hands
 * them to its running effects each frame. init, called by both constructors after the superclass
 * constructor, chooses the bitmap builder by render mode (3 builds word bitmaps, 2 builds gradient
 * characters, any other mode builds plain characters) and by whether the line is karaoke.
 * drawFrame walks the effect list, prepares each running effect with the current transform, and
 * lets drawer effects paint and return the next transform.
 */
package app.animation.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.valnero.animation.data.LineInfo;

import app.anim.BoundsMatrix;
import app.anim.TimedEffect;

import java.util.ArrayList;

public class TextCaption extends CaptionTextLayer {

    public ArrayList<Bitmap> fillBitmaps;
    public ArrayList<Bitmap> strokeBitmaps;

    @Override
    public void init() {
        // Karaoke fills use the second karaoke colour. The stroke set is word bitmaps with no
        // colour override in mode 3, gradient characters in mode 2, and the first karaoke colour
        // in other modes; at least two karaoke colours are required.
        if (lineInfo.isKaraoke()) {
            String[] colors = lineInfo.getKaraokeColors();
            String[] newColors = new String[]{colors[1], colors[0]};
            if (lineInfo.getRenderMode() == 3) {
                strokeBitmaps = createWordBitmaps(getScale(), lineInfo.getWordInfos(), null, lineInfo.getWordMargin(), lineInfo.isVertical());
                fillBitmaps = createWordBitmaps(getScale(), lineInfo.getWordInfos(), newColors[0], lineInfo.getWordMargin(), lineInfo.isVertical());
            } else if (lineInfo.getRenderMode() != 2) {
                fillBitmaps = createCharBitmaps(lineInfo, getScale(), newColors[0]);
                strokeBitmaps = createCharBitmaps(lineInfo, getScale(), newColors[1]);
            } else {
                strokeBitmaps = createGradientCharBitmaps(lineInfo, getScale(), lineInfo.getGradientColors(), lineInfo.getGradientPosition());
                fillBitmaps = createCharBitmaps(lineInfo, getScale(), newColors[0]);
            }
        } else {
            if (lineInfo.getRenderMode() == 3) {
                fillBitmaps = createWordBitmaps(getScale(), lineInfo.getWordInfos(), null, lineInfo.getWordMargin(), lineInfo.isVertical());
            } else if (lineInfo.getRenderMode() == 2) {
                fillBitmaps = createGradientCharBitmaps(lineInfo, getScale(), lineInfo.getGradientColors(), lineInfo.getGradientPosition());
            } else {
                String color;
                // In a plain mode, a gradient is passed as a single colour string joining the
                // first two gradient colours with a comma: colours a and b become "a,b".
                if (lineInfo.isGradient()) {
                    String[] colors1 = lineInfo.getGradientColors();
                    color = colors1[0] + "," + colors1[1];
                } else {
                    color = lineInfo.getTextColor();
                }
                fillBitmaps = createCharBitmaps(lineInfo, getScale(), color);
            }
        }
        String emojiColor = lineInfo.getEmojiColor();
        // A non-karaoke line with an emoji colour gets a stroke set in that colour. Without one,
        // non-karaoke lines leave strokeBitmaps as it was, which is null after construction.
        if (!lineInfo.isKaraoke() && !TextUtils.isEmpty(emojiColor)) {
            strokeBitmaps = lineInfo.getRenderMode() == 3 ?
                    createWordBitmaps(getScale(), lineInfo.getWordInfos(), emojiColor, lineInfo.getWordMargin(), lineInfo.isVertical()) :
                    createCharBitmaps(lineInfo, getScale(), emojiColor);
        }
    }

    public TextCaption(LineInfo li, float scale) {
        super(li, scale);
        init();
    }

    public TextCaption(LineInfo li, float scale, boolean isPip) {
        super(li, scale, isPip);
        init();
    }

    @Override
    public void drawFrame(Canvas canvas, long tmsUs) {
        // Nothing is drawn until there are effects and a non-empty fill set.
        if (effects == null || effects.isEmpty()) {
            return;
        }
        if (fillBitmaps == null || fillBitmaps.isEmpty()) { //还没初始化好
            return;
        }
        // Effects are tested for activity in milliseconds, but drawers receive the original
        // microsecond time; 1,500,000 µs is checked as 1500 ms.
        long tmsMs = tmsUs / 1000L;
        BoundsMatrix out = null;
        for (TimedEffect effect : effects) {
            if (effect.isRunning(tmsMs)) {
                effect.prepare(transform);
                if (!(effect instanceof CaptionDrawer)) {
                    continue;
                }
                out = ((CaptionDrawer) effect).draw(canvas, tmsUs, fillBitmaps, strokeBitmaps);
            }
            // Each effect's output transform feeds the next; an idle effect keeps the last drawn
            // one (null if none drew), while non-drawer effects leave it unchanged.
            transform = out;
        }
    }
}
