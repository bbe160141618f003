/*
 * Renders each lyric line as one bitmap and animates it onto a canvas with scale, flip, spin,
 * fade, wipe and bounce transitions. The constructor rasterizes every LineInfo at scale 1,
 * choosing word, gradient-line or plain-line rendering by render mode, so bitmaps stays
 * index-aligned with lines. computeScales caches a per-line scale once, and prepareFrames calls
 * drawAt twice per line with drawing skipped. drawUpTo reads the per-line matrices and
 * frameMatrices recursively to redraw earlier lines. Every draw helper returns the matrix it was
 * given or built, and those that check skipDraw return it without touching the canvas.
 */
package app.animation.effect;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.utils.TextDrawUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BitmapTransitionEffect extends EmptyDrawable {
    /**
     * Sized to bitmaps by computeScales, which fills every slot with the same width-based fixed
     * scale before the per-line fit is compared against it.
     */
    public Float[] fitScales;
    /**
     * One bitmap per entry in lines, at the same index; owned here and recycled in release.
     */
    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Upper bound on the duration that progress uses, so a 2000 ms line still completes its
     * transition in 700 ms.
     */
    public int maxDuration = 700; // ms
    /**
     * Per-line placement matrix keyed by line index; gapHeight and drawUpTo read it, and
     * prepareFrames does nothing once it holds any entry.
     */
    public HashMap<Integer, Matrix> matrices = new HashMap<>();
    // Matrices concatenated in drawUpTo for each line index
    public HashMap<Integer, Matrix> frameMatrices = new HashMap<>();

    // Per-line scale cache
    public HashMap<Integer, Float> scales = new HashMap<>();

    // Skip drawing
    public boolean skipDraw = false;
    /**
     * Held by reference rather than copied, so findLineIndex and prepareFrames see later changes
     * to the caller's list.
     */
    public ArrayList<LineInfo> lines;

    /**
     * Creates exactly one bitmap per line, in list order: render mode 3 joins the per-word bitmaps
     * side by side, mode 2 draws a gradient line, and any other mode draws a plain line.
     */
    public BitmapTransitionEffect(ArrayList<LineInfo> lineInfos) {
        this.lines = lineInfos;
        for (int i = 0; i < lineInfos.size(); i++) {
            LineInfo lineInfo = lineInfos.get(i);
            Bitmap bitmap;
            if (lineInfo.getRenderMode() == 3) {
                bitmap = joinHorizontal(createWordBitmaps(1f, lineInfo.getWordInfos(), null, lineInfo.getWordMargin(), lineInfo.isVertical()));
            } else if (lineInfo.getRenderMode() == 2) {
                bitmap = createGradientLineBitmap(lineInfo, 1f, lineInfo.getGradientColors(), lineInfo.getGradientPosition());
            } else {
                String color;
                // A gradient line outside mode 2 passes its first two gradient colors as one
                // comma-joined string, so A and B become "A,B"; the array needs at least two
                // entries.
                if (lineInfo.isGradient()) {
                    String[] gradientColors = lineInfo.getGradientColors();
                    color = gradientColors[0] + "," + gradientColors[1];
                } else {
                    color = lineInfo.getTextColor();
                }
                bitmap = createLineBitmap(lineInfo, 1f, color);
            }
            bitmaps.add(bitmap);
        }
    }

    @Override
    public void drawFrame(Canvas canvas, long timeUs) {
        drawAt(canvas, timeUs, false);
    }

    /**
     * Quadratic ease-out with slope 2 at the start and 0 at the end: 0 maps to 0, 0.5 to 0.75 and
     * 1 to 1.
     */
    public float easeOut(float t) {
        return 2 * t - t * t;
    }

    /**
     * Linear progress in [0,1] with duration capped at maxDuration; e.g. start 1000, duration 2000
     * and t 1350 give 350/700 = 0.5, and from t 1661 (1000+700-39) it returns 1. A zero duration
     * never reaches the division, because any t at or after startTime returns 1.
     */
    public float progress(long t, long startTime, long duration) {
        long limit = maxDuration;
        if (duration > limit) {
            duration = limit;
        }
        if (t < startTime) {
            return 0f;
        }
        if (t < startTime + duration - 39) { // the last 39ms already count as finished
            return (t - startTime) * 1f / duration;
        }
        return 1f;
    }

    /**
     * Returns the last line whose begin time is at or before time, or -1 before the first; the
     * loop never breaks early, so begin times 0, 500, 1200 and a time of 800 give 1.
     */
    public int findLineIndex(long time) {
        int currLineIdx = -1;
        for (int i = 0; i < lines.size(); i++) {
            LineInfo lineInfo = lines.get(i);
            long startTime = lineInfo.getBeginTime();
            lineInfo.getDuration();
            if (time >= startTime) {
                currLineIdx = i;
            }
        }
        return currLineIdx;
    }

    /**
     * Scales about the origin, then translates so the scaled center lands on (centerX, centerY);
     * e.g. a 200x50 bitmap at scale 2 centered on (540, 300) gets its top-left corner at (340,
     * 250).
     */
    public Matrix makeCenteredMatrix(Bitmap bitmap, float scaleX, float scaleY, float centerX, float centerY) {
        Matrix matrix = new Matrix();
        matrix.preScale(scaleX, scaleY);
        matrix.postTranslate(centerX - scaleX * bitmap.getWidth() / 2f, centerY - scaleY * bitmap.getHeight() / 2f);
        return matrix;
    }

    public Matrix makeUniformMatrix(Bitmap bitmap, float scale, float centerX, float centerY) {
        return makeCenteredMatrix(bitmap, scale, scale, centerX, centerY);
    }

    /**
     * Same as makeUniformMatrix: one scale for both axes.
     */
    public Matrix makeCenteredMatrix(Bitmap bitmap, float scale, float centerX, float centerY) {
        // Forwards to makeUniformMatrix, which calls the five-argument overload, so the chain ends
        // there rather than looping back.
        return makeUniformMatrix(bitmap, scale, centerX, centerY);
    }

    /**
     * The matrix is built before the skipDraw check, so callers still receive the placement when
     * nothing is drawn.
     */
    public Matrix drawScaledAt(Canvas canvas, Bitmap bitmap, float scaleX, float scaleY, float centerX, float centerY) {
        Matrix matrix = makeCenteredMatrix(bitmap, scaleX, scaleY, centerX, centerY);
        if (skipDraw) {
            return matrix;
        }
        drawWithMatrix(canvas, matrix, bitmap);
        return matrix;
    }

    public Matrix drawBitmapScaled(Canvas canvas, Bitmap bitmap, float scale, float centerX, float centerY) {
        Matrix matrix = makeCenteredMatrix(bitmap, scale, scale, centerX, centerY);
        if (skipDraw) {
            return matrix;
        }
        drawWithMatrix(canvas, matrix, bitmap);
        return matrix;
    }

    /**
     * save, concat and restore confine the matrix to this one bitmap, leaving the caller's canvas
     * transform unchanged afterwards.
     */
    public Matrix drawWithMatrix(Canvas canvas, Matrix matrix, Bitmap bitmap) {
        if (skipDraw) {
            return matrix;
        }
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        canvas.restore();
        return matrix;
    }

    // Rotates by degrees around (pivotX, pivotY) before drawing with the matrix
    public Matrix drawRotated(Canvas canvas, Matrix matrix, Bitmap bitmap, float degrees, float pivotX, float pivotY) {
        if (skipDraw) {
            return matrix;
        }
        canvas.save();
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(degrees, pivotX, pivotY);
        // The rotation is concatenated before drawWithMatrix, so it acts in canvas space on the
        // already placed bitmap; the outer save/restore removes it again.
        canvas.concat(rotateMatrix);
        drawWithMatrix(canvas, matrix, bitmap);
        canvas.restore();
        return matrix;
    }

    /**
     * Center-to-center spacing of two stacked lines, truncated to int; e.g. mapped heights 40 and
     * 30 give 35. It requires i >= 1 and matrices entries for both i-1 and i.
     */
    public int gapHeight(int i) {
        int prev = i - 1;
        RectF prevBitmapRect = new RectF(0f, 0f, bitmaps.get(prev).getWidth(), bitmaps.get(prev).getHeight());
        matrices.get(prev).mapRect(prevBitmapRect);
        RectF currBitmapRect = new RectF(0f, 0f, bitmaps.get(i).getWidth(), bitmaps.get(i).getHeight());
        matrices.get(i).mapRect(currBitmapRect);
        return (int) (prevBitmapRect.height() / 2f + currBitmapRect.height() / 2f); // half of each mapped height
    }

    public Matrix drawFlipX(Canvas canvas, float t, Bitmap bitmap, float from, float to, Matrix matrix, boolean easeIn) {
        if (skipDraw) {
            return matrix;
        }

        // Ease-in uses t squared and ease-out uses easeOut; e.g. from 90 to 0 at t 0.5 gives 67.5
        // degrees eased in and 22.5 eased out.
        float degree = from + (to - from) * (easeIn ? t * t : easeOut(t));

        Matrix flipMatrix = new Matrix();
        Camera camera = new Camera();
        camera.save();
        camera.rotateX(degree);
        camera.getMatrix(flipMatrix);
        camera.restore();
        canvas.save();
        RectF bitmapRect = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bitmapRect);
        // pivot at the bottom center
        flipMatrix.preTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight());
        // Integer division halves the width, so a 101-pixel-wide bitmap pivots at x 50.
        flipMatrix.postTranslate(bitmap.getWidth() / 2, bitmap.getHeight());

        // setMatrix replaces the canvas transform with matrix instead of concatenating onto it, so
        // any transform the caller applied earlier does not affect this draw.
        canvas.setMatrix(matrix);
        canvas.concat(flipMatrix);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        canvas.restore();
        return matrix;
    }

    public Matrix drawSpin(Canvas canvas, float t, Bitmap bitmap, float from, float to, Matrix matrix) {
        // The angle is linear in t with no easing; e.g. from 0 to 360 at t 0.25 gives 90 degrees,
        // turning in the screen plane about the bitmap center.
        float degree = from + (to - from) * t;

        Matrix flipMatrix = new Matrix();
        Camera camera = new Camera();
        camera.save();
        camera.rotateZ(degree);
        camera.getMatrix(flipMatrix);
        camera.restore();
        canvas.save();
        RectF bitmapRect = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bitmapRect);

        flipMatrix.preTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
        flipMatrix.postTranslate(bitmap.getWidth() / 2, bitmap.getHeight() / 2);

        canvas.setMatrix(matrix);
        canvas.concat(flipMatrix);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        canvas.restore();
        return matrix;
    }

    /**
     * Same easing as drawFlipX, but it turns about the vertical axis through the bitmap center and
     * concatenates matrix onto the existing canvas transform.
     */
    public Matrix drawFlipY(Canvas canvas, float t, Bitmap bitmap, float from, float to, Matrix matrix, boolean easeIn) {
        if (skipDraw) {
            return matrix;
        }

        float degree = from + (to - from) * (easeIn ? t * t : easeOut(t));

        Matrix flipMatrix = new Matrix();
        Camera camera = new Camera();
        camera.save();
        camera.rotateY(degree);
        camera.getMatrix(flipMatrix);
        camera.restore();
        canvas.save();
        RectF bitmapRect = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bitmapRect);
        flipMatrix.preTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
        flipMatrix.postTranslate(bitmap.getWidth() / 2, bitmap.getHeight() / 2);

        canvas.concat(matrix);
        canvas.concat(flipMatrix);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        canvas.restore();
        return matrix;
    }

    public Matrix drawFadeIn(Canvas canvas, float t, Bitmap bitmap, Matrix matrix) {
        if (skipDraw) return matrix;

        // Alpha follows easeOut, so at t 0.5 the bitmap is drawn at (int)(0.75*255) = 191.
        float alpha = easeOut(t);
        canvas.save();
        canvas.concat(matrix);
        Paint paint = new Paint();
        paint.setAlpha((int) (alpha * 255));
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        canvas.restore();
        return matrix;
    }

    /**
     * Draws the full bitmap, then CLEAR erases canvas pixels to the right of x*width, including
     * anything drawn there earlier; e.g. width 400 at t 0.5 gives x 0.75, clearing 300 to 400, so
     * the line is revealed left to right.
     */
    public Matrix drawWipeLeft(Canvas canvas, float t, Bitmap bitmap, Matrix matrix) {
        if (skipDraw) {
            return matrix;
        }
        float x = easeOut(t);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0f, 0f, null);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(new RectF(x * bitmap.getWidth(), 0f, bitmap.getWidth(), bitmap.getHeight()), paint);
        canvas.restore();
        return matrix;
    }

    /**
     * Reveals from the middle outward by clearing two outer strips; e.g. width 400 at t 0.5 (x
     * 0.75) clears 0 to 50 and 350 to 400.
     */
    public Matrix drawWipeOut(Canvas canvas, float t, Bitmap bitmap, Matrix matrix) {
        if (skipDraw) {
            return matrix;
        }
        float x = easeOut(t);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0f, 0f, null);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(new RectF(0f, 0f, (1f - x) * bitmap.getWidth() / 2f, bitmap.getHeight()), paint);
        canvas.drawRect(new RectF(bitmap.getWidth() / 2 + x * bitmap.getWidth() / 2f, 0f, bitmap.getWidth(), bitmap.getHeight()), paint);
        canvas.restore();
        return matrix;
    }

    public Matrix drawBounce(Canvas canvas, float t, Bitmap bitmap, float bounceFrom, float bounceTo, Matrix matrix) {
        if (skipDraw) {
            return matrix;
        }
        // (sin(pi*t - pi/2) + 1)/2 rises smoothly from 0 at t 0 to 1 at t 1 and is exactly 0.5 at
        // t 0.5, so the offset eases from bounceFrom to bounceTo.
        float translateY = bounceFrom + (bounceTo - bounceFrom)
                * (float) ((Math.sin(t * Math.PI - Math.PI / 2) + 1.0) * 0.5);
        canvas.save();
        canvas.concat(matrix);
        Matrix extraMatrix = new Matrix();
        // Concatenated after matrix, so the offset is applied in bitmap coordinates and gets
        // scaled by matrix.
        extraMatrix.postTranslate(0f, translateY);
        canvas.concat(extraMatrix);
        canvas.drawBitmap(bitmap, 0f, 0f, new Paint());
        canvas.restore();
        return matrix;
    }

    /**
     * Does its work only once: it returns when every bitmap already has a cached scale. Each line
     * gets the smaller of a fixed glyph-based scale and the scale that fits its bitmap into canvas
     * width minus margin.
     */
    public void computeScales(Canvas canvas, int margin) {
        if (scales.size() == bitmaps.size()) return;

        Paint defaultTextPaint = new Paint();
        defaultTextPaint.setTextSize(36f);
        Rect textSize = TextDrawUtils.getTextWidthHeight("正", defaultTextPaint);

        // Sizes text so 15 sample-glyph heights measured at text size 36 span the canvas width;
        // e.g. width 1080 and glyph height 36 give 1080/540 = 2.
        float fixedScale = canvas.getWidth() / (textSize.height() * 15f);
        fitScales = new Float[bitmaps.size()];
        for (int i = 0; i < bitmaps.size(); i++) {
            fitScales[i] = fixedScale;
        }

        // Determine scale factor
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            float fitScale = (canvas.getWidth() - margin) * 1f / bitmap.getWidth();
            // e.g. width 1080, margin 80 and an 800-pixel bitmap give a fit of 1.25, which is
            // smaller than a fixed 2 and is therefore cached.
            if (fitScales[i] > fitScale) {
                scales.put(i, fitScale);
            } else {
                scales.put(i, fitScales[i]);
            }
        }
    }

    /**
     * Runs only while matrices is empty; for each line it calls drawAt with skipDraw set at the
     * begin time and at begin plus duration, multiplied by 1000 to match the microsecond
     * timestamps drawAt receives.
     */
    public void prepareFrames(Canvas canvas) {
        if (matrices.size() == 0) { // only prepare if unprepared
            for (int i = 0; i < lines.size(); i++) {
                LineInfo lineInfo = lines.get(i);
                drawAt(canvas, lineInfo.getBeginTime() * 1000L, true);
                drawAt(canvas, (lineInfo.getBeginTime() + lineInfo.getDuration()) * 1000L, true);
            }
        }
    }

    public void drawUpTo(Canvas canvas, int target) {
        if (target == 1) {
            canvas.save();
            canvas.concat(frameMatrices.get(1));
            drawWithMatrix(canvas, matrices.get(0), bitmaps.get(0));
        } else {
            // Targets below 1 return before any save, so the final restore is skipped and
            // save/restore calls stay balanced.
            if (target < 2) {
                return;
            }
            canvas.save();
            canvas.concat(frameMatrices.get(target));
            int prev = target - 1;
            drawUpTo(canvas, prev);
            drawWithMatrix(canvas, matrices.get(prev), bitmaps.get(prev));
        }
        canvas.restore();
    }

    public void drawAt(Canvas canvas, long timeUs, boolean skipDraw) {
        throw null;
    }

    /**
     * Recycles every bitmap but keeps them in the list; drawing a recycled Bitmap throws, so no
     * draw call may follow release.
     */
    @Override
    public void release() {
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.size(); i++) {
                bitmaps.get(i).recycle();
            }
        }
        bitmap = null;
    }
}
