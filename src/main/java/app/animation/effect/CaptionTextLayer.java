/*
 * Builds the bitmaps for one caption line from its LineInfo and draws them through a list of timed
 * effects. The three-argument constructor stores the scale in the line's caption options and then
 * calls init. init chooses a rendering path from the vertical, cached, karaoke and render-mode
 * settings, and fills normalBitmap and, for karaoke lines, karaokeBitmap. drawFrame passes these
 * bitmaps to each running effect and carries the inherited transform from one effect to the next;
 * getDrawArea reports that transform's bounds. Offset, rotation and scale are not stored in this
 * object but are read from and written to the caption options returned by lineInfo.
 */
package app.animation.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import app.anim.BoundsMatrix;
import app.anim.TextBitmapBuilder;
import app.anim.TimedEffect;
import app.anim.font.FontLoader;
import app.anim.caption.DrawableCaption;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.utils.TextDrawUtils;

import java.util.ArrayList;

public class CaptionTextLayer extends TextBitmapBuilder implements DrawableCaption {
    /**
     * The line drawn in its normal colors. init also copies it into the inherited bitmap field,
     * and drawFrame draws nothing while it is null.
     */
    public Bitmap normalBitmap;
    /**
     * Set only on karaoke paths and null otherwise; it is handed to every effect as it is.
     */
    public Bitmap karaokeBitmap;
    public LineInfo lineInfo;
    /**
     * When true, init skips the vertical branch and builds even a vertical line with the
     * horizontal code.
     */
    public boolean cached = false;
    public boolean edit = false;
    public boolean title = false;
    public boolean deletable;//是否可以删除


    /**
     * init is not called here, so normalBitmap stays null and drawFrame draws nothing until init
     * runs.
     */
    public CaptionTextLayer(LineInfo lineInfo) {
        super(lineInfo);
        this.lineInfo = lineInfo;
    }

    public CaptionTextLayer(LineInfo lineInfo, float scale) {
        this(lineInfo, scale, false);
    }

    public CaptionTextLayer(LineInfo lineInfo, float scale, boolean cached) {
        this(lineInfo);
        // setScale must run before init because init reads the scale back through getScale. If the
        // line has no caption options the value is dropped and init renders at 1.0.
        setScale(scale);
        this.cached = cached;
        init();
    }

    @Override
    public float getMinScale() {
        // setScale in this class does not clamp to this value; it stores whatever it is given.
        return 0.2f;
    }

    @Override
    public int getOffsetX() {
        // Each getter here falls back to a neutral value when lineInfo or its caption options are
        // missing: 0 for offsets and rotation, 1.0 for scale.
        if (lineInfo == null) return 0;
        if (lineInfo.getCaptionOptions() == null) return 0;
        return lineInfo.getCaptionOptions().getOffsetX();
    }

    @Override
    public int getOffsetY() {
        if (lineInfo == null) return 0;
        if (lineInfo.getCaptionOptions() == null) return 0;
        return lineInfo.getCaptionOptions().getOffsetY();
    }

    @Override
    public int getRotateDegree() {
        if (lineInfo == null) return 0;
        if (lineInfo.getCaptionOptions() == null) return 0;
        return lineInfo.getCaptionOptions().getRotateDegree();

    }

    @Override
    public float getScale() {
        if (lineInfo == null) return 1.0f;
        if (lineInfo.getCaptionOptions() == null) return 1.0f;
        return lineInfo.getCaptionOptions().getScale();
    }

    @Override
    public boolean isDeletable() {
        return deletable;
    }

    @Override
    public boolean isEdit() {
        return edit;
    }

    @Override
    public boolean isTitle() {
        return title;
    }

    @Override
    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    @Override
    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    @Override
    public void setIsTitle(boolean title) {
        this.title = title;
    }

    @Override
    public void setOffsetX(int offset) {
        // Each setter does nothing when there are no caption options, so the value is lost and the
        // matching getter keeps returning its default.
        if (lineInfo == null) return;
        if (lineInfo.getCaptionOptions() == null) return;
        lineInfo.getCaptionOptions().setOffsetX(offset);

    }

    @Override
    public void setOffsetY(int offset) {
        if (lineInfo == null) return;
        if (lineInfo.getCaptionOptions() == null) return;
        lineInfo.getCaptionOptions().setOffsetY(offset);
    }

    @Override
    public void setRotateDegree(int degree) {
        if (lineInfo == null) return;
        if (lineInfo.getCaptionOptions() == null) return;
        lineInfo.getCaptionOptions().setRotateDegree(degree);
    }

    @Override
    public void setScale(float scale) {
        if (lineInfo == null) return;
        if (lineInfo.getCaptionOptions() == null) return;
        lineInfo.getCaptionOptions().setScale(scale);
    }

    @Override
    public void drawFrame(Canvas canvas, long timeStamp) {
        if (effects == null || effects.isEmpty()) {
            return;
        }
        if (normalBitmap == null) {
            return;
        }
        // The millisecond timestamp is truncated to whole seconds for the running check, so 2999
        // gives 2, while draw still gets the full timestamp.
        long timeSec = timeStamp / 1000;
        // The transform is chained through the effects: each running effect starts from the
        // previous result, and a non-running one keeps the last drawn one (null if none ran).
        BoundsMatrix newTransform = null;
        for (TimedEffect effect : effects) {
            if (effect.isRunning(timeSec)) {
                // Each effect is prepared with the transform left by the effects before it, so
                // list order decides how transforms stack.
                effect.prepare(transform);
                newTransform = effect.draw(canvas, timeStamp, normalBitmap, karaokeBitmap);
            }
            transform = newTransform;
        }

    }

    @Override
    public RectF getDrawArea() {
        // Null when the last drawFrame ran no effect.
        if (transform == null) return null;
        return transform.bounds;
    }

    @Override
    public void init() {
        // render mode 3: per-word bitmaps, render mode 2: gradient shape bitmap
        if (lineInfo.isVertical() && !cached) {
            if (lineInfo.isKaraoke()) {
                // In word mode the normal bitmap gets no explicit color and the karaoke bitmap
                // gets colors[0]. In char mode the normal bitmap uses colors[0] and the karaoke
                // bitmap uses colors[1].
                String[] colors = lineInfo.getKaraokeColors();
                if (lineInfo.getRenderMode() == 3) {
                    normalBitmap = joinVertical(createWordBitmaps(getScale(), lineInfo.getWordInfos(), null, lineInfo.getWordMargin(), lineInfo.isVertical()));
                    karaokeBitmap = joinVertical(createWordBitmaps(getScale(), lineInfo.getWordInfos(), colors[0], lineInfo.getWordMargin(), lineInfo.isVertical()));
                } else {
                    ArrayList<Bitmap> normalWordBmps = createCharBitmaps(lineInfo, getScale(), colors[0]);
                    normalBitmap = joinVertical(normalWordBmps);
                    ArrayList<Bitmap> karaokeWordBmps = createCharBitmaps(lineInfo, getScale(), colors[1]);
                    karaokeBitmap = joinVertical(karaokeWordBmps);
                }
            } else {
                if (lineInfo.getRenderMode() == 3) {
                    normalBitmap = joinVertical(createWordBitmaps(getScale(), lineInfo.getWordInfos(), null, lineInfo.getWordMargin(), lineInfo.isVertical()));
                } else {
                    ArrayList<Bitmap> locBitmap;
                    if (lineInfo.isGradient()) {
                        String[] colors = lineInfo.getGradientColors();
                        // The two gradient colors go to createCharBitmaps as one comma-joined
                        // string rather than as an array.
                        locBitmap = createCharBitmaps(lineInfo, getScale(), colors[0] + "," + colors[1]);
                    } else {
                        locBitmap = createCharBitmaps(lineInfo, getScale(), lineInfo.getTextColor());
                    }

                    normalBitmap = joinVertical(locBitmap);


                }
            }
        } else {
            // This horizontal branch also handles vertical lines when cached is true.
            if (!lineInfo.isKaraoke()) {
                if (lineInfo.getRenderMode() == 3) {
                    ArrayList<Bitmap> locBitmap = createWordBitmaps(getScale(), lineInfo.getWordInfos(), null, lineInfo.getWordMargin(), lineInfo.isVertical());
                    normalBitmap = joinHorizontal(locBitmap);
                } else if (lineInfo.getRenderMode() == 2) {
                    // Render mode 2 draws the whole line as one gradient shape from the gradient
                    // colors and positions instead of separate character bitmaps.
                    normalBitmap = createGradientLineBitmap(lineInfo, getScale(), lineInfo.getGradientColors(), lineInfo.getGradientPosition());
                } else {
                    Bitmap bitmap;
                    // Gradient text is drawn as one line bitmap; plain text is drawn per character
                    // and joined side by side.
                    if (lineInfo.isGradient()) {
                        String[] colors = lineInfo.getGradientColors();
                        bitmap = createLineBitmap(lineInfo, getScale(), colors[0] + "," + colors[1]);
                    } else {
                        ArrayList<Bitmap> locBitmap = createCharBitmaps(lineInfo, getScale(), lineInfo.getTextColor());
                        bitmap = joinHorizontal(locBitmap);
                    }


                    normalBitmap = bitmap;
                }
            } else {
                String[] colors = lineInfo.getKaraokeColors();
                // The karaoke colors are swapped, so in all three karaoke modes the normal bitmap
                // is painted with the second karaoke color.
                String[] reverseColors = new String[]{colors[1], colors[0]};
                if (lineInfo.getRenderMode() == 3) {
                    ArrayList<Bitmap> normalWordBmps = createWordBitmaps(getScale(), lineInfo.getWordInfos(), null, lineInfo.getWordMargin(), lineInfo.isVertical());
                    karaokeBitmap = joinHorizontal(normalWordBmps);
                    ArrayList<Bitmap> karaokeWordBmps = createWordBitmaps(getScale(), lineInfo.getWordInfos(), reverseColors[0], lineInfo.getWordMargin(), lineInfo.isVertical());
                    normalBitmap = joinHorizontal(karaokeWordBmps);
                } else if (lineInfo.getRenderMode() != 2) {


                    Bitmap[] locBitmap = createKaraokeLineBitmaps(lineInfo, getScale(), reverseColors);
                    // If the line measures zero in size, both bitmaps keep their previous values,
                    // which are null on a first init.
                    if (locBitmap != null) {
                        normalBitmap = locBitmap[0];
                        karaokeBitmap = locBitmap[1];
                    }
                } else {
                    karaokeBitmap = createGradientLineBitmap(lineInfo, getScale(), lineInfo.getGradientColors(), lineInfo.getGradientPosition());
                    normalBitmap = createLineBitmap(lineInfo, getScale(), reverseColors[0]);
                }
            }
        }
        // Copies the normalBitmap reference into the inherited bitmap field; it is null when no
        // path produced a bitmap.
        bitmap = normalBitmap;

    }

    /**
     * Draws the whole line twice: the first bitmap in colors[0], the second in colors[1].
     * Returns null when either bitmap would be empty.
     */
    private static Bitmap[] createKaraokeLineBitmaps(LineInfo lineInfo, float scale, String[] colors) {
        Bitmap[] bitmaps = new Bitmap[2];
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(lineInfo.getTextSize());
        // colors[0] fills the first bitmap unless the gradient shader set below overrides it.
        paint.setColor(Color.parseColor(colors[0]));
        paint.setFakeBoldText(lineInfo.isBold());
        paint.setUnderlineText(lineInfo.isUnderlined());
        // A negative skew slants the glyphs to the right, as italic text does.
        paint.setTextSkewX(lineInfo.isSlant() ? -0.5f : 0.0f);
        if (lineInfo.getShadowRadius() > 0.0f) {
            int shadowOffsetX = lineInfo.getShadowOffsetX();
            int shadowOffsetY = lineInfo.getShadowOffsetY();
            paint.setShadowLayer(lineInfo.getShadowRadius(), shadowOffsetX, shadowOffsetY,
                    Color.parseColor(lineInfo.getShadowColor()));
        }
        paint.setTypeface(FontLoader.getTypeface(lineInfo.getFontPath()));
        Rect textBounds = TextDrawUtils.getTextWidthHeight(lineInfo.getStr(), paint);
        // Width is padded by one text height and height is 1.5 times the text height, both scaled.
        // For example, bounds of 200x40 at scale 0.5 give a 120x30 bitmap.
        int width = (int) ((textBounds.width() + textBounds.height() + 0.0f) * scale);
        int height = (int) ((textBounds.height() + 0.0f) * scale * 1.5f);
        // Bitmap.createBitmap rejects a zero size, and the int cast turns any size under one pixel
        // into 0, so such lines return null here.
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap first = bitmaps[0] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(first);
        if (lineInfo.isGradient()) {
            int startColor = Color.parseColor(lineInfo.getGradientColors()[0]);
            int endColor = Color.parseColor(lineInfo.getGradientColors()[1]);
            // The gradient runs top to bottom over the canvas height and applies to the first
            // bitmap only.
            paint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, canvas.getHeight(), startColor,
                    endColor, Shader.TileMode.CLAMP));
        }
        Matrix matrix = new Matrix();
        // Scales about the canvas centre: preTranslate moves the centre to the origin, the scale
        // applies there, and postTranslate moves it back. Text centred at width/2, height/2
        // therefore grows or shrinks in place.
        matrix.setScale(scale, scale);
        matrix.preTranslate(-canvas.getWidth() / 2, -canvas.getHeight() / 2);
        matrix.postTranslate(canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.setMatrix(matrix);
        TextDrawUtils.drawTextCenter(canvas, lineInfo.getStr(), canvas.getWidth() / 2, canvas.getHeight() / 2,
                paint);
        // The border is a second, stroked pass over the filled text. It is drawn only when the
        // width is positive and a color string is given.
        if (lineInfo.getBorderWidth() > 0 && !TextUtils.isEmpty(lineInfo.getBorderColor())) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor(lineInfo.getBorderColor()));
            paint.setStrokeWidth(lineInfo.getBorderWidth());
            TextDrawUtils.drawTextCenter(canvas, lineInfo.getStr(), canvas.getWidth() / 2, canvas.getHeight() / 2,
                    paint);
        }
        // The style is reset to FILL because the border pass may have left the paint in STROKE
        // mode, and the gradient shader is cleared so the second bitmap is filled with colors[1].
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        paint.setColor(Color.parseColor(colors[1]));
        // Uses the same formula as the first bitmap, so the two bitmaps have the same size and
        // line up pixel for pixel.
        int secondWidth = (int) ((textBounds.width() + textBounds.height()) * scale);
        int secondHeight = (int) (textBounds.height() * scale * 1.5f);
        if (secondWidth == 0 || secondHeight == 0) {
            return null;
        }
        Bitmap second = bitmaps[1] = Bitmap.createBitmap(secondWidth, secondHeight, Bitmap.Config.ARGB_8888);
        Canvas secondCanvas = new Canvas(second);
        Matrix secondMatrix = new Matrix();
        secondMatrix.setScale(scale, scale);
        secondMatrix.preTranslate(-secondCanvas.getWidth() / 2, -secondCanvas.getHeight() / 2);
        secondMatrix.postTranslate(secondCanvas.getWidth() / 2, secondCanvas.getHeight() / 2);
        secondCanvas.setMatrix(secondMatrix);
        TextDrawUtils.drawTextCenter(secondCanvas, lineInfo.getStr(), secondCanvas.getWidth() / 2,
                secondCanvas.getHeight() / 2, paint);
        if (lineInfo.getBorderWidth() > 0 && !TextUtils.isEmpty(lineInfo.getBorderColor())) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor(lineInfo.getBorderColor()));
            paint.setStrokeWidth(lineInfo.getBorderWidth());
            TextDrawUtils.drawTextCenter(secondCanvas, lineInfo.getStr(), secondCanvas.getWidth() / 2,
                    secondCanvas.getHeight() / 2, paint);
        }
        return bitmaps;
    }
}
