/*
 * Draws one frame of a line-by-line reveal: the time picks the current line and its progress t,
 * and the line index picks one of seventeen entrance patterns. Each pattern draws the arriving
 * line from t and records that line's settled placement in matrices. Patterns 1 to 16 also store a
 * transform for the earlier lines in frameMatrices and then call drawUpTo. Before any of this,
 * scales and frames are rebuilt whenever skipDraw is clear. With back set, the earlier-line
 * transforms take their finished values, as if t were 1, while the arriving line still follows t.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Animates the lines one at a time, each line with its own entrance pattern.
 * From line 17 on, the patterns of lines 2 to 16 repeat.
 */
public class LineAnimator extends BitmapTransitionEffect {

    /** Left margin of each settled line, a tenth of the canvas width. */
    public int spacing = 0;

    /**
     * Hands the line list to the superclass, which holds the per-line state that drawAt reads and
     * fills.
     */
    public LineAnimator(ArrayList<LineInfo> lines) {
        super(lines);
    }

    /**
     * Timestamps arrive in microseconds. Every case except 0 reads the previous line at index li -
     * 1, which is at least 0 because those cases are reached only for li of 1 or more.
     */
    @Override
    public void drawAt(Canvas canvas, long timeUs, boolean back) {
        // A forward draw made while skipDraw is up returns at once. A back draw goes on and uses
        // the scales and frames as they stand.
        if (skipDraw && !back) return;
        // The margin is taken once, from the first canvas drawn. Example: a 1080-wide canvas gives
        // 108. A canvas narrower than 10 leaves it at 0, so it is taken again on the next call.
        if (spacing == 0) {
            spacing = canvas.getWidth() / 10;
        }
        // The flag is raised only around computeScales and prepareFrames, so a forward drawAt
        // reached while they run returns instead of rebuilding again. The scales are computed
        // before the frames.
        if (!skipDraw) {
            skipDraw = true;
            computeScales(canvas, spacing);
            prepareFrames(canvas);
            skipDraw = false;
        }

        // Integer division drops sub-millisecond time, so 2,499,999 µs becomes 2499 ms.
        long timeMs = timeUs / 1000;

        // A result of -1 means no line is due at this time, and nothing is drawn.
        int li = findLineIndex(timeMs);
        if (li == -1) return;

        LineInfo lin = lines.get(li);
        int lip = li - 1;
        // The entrance takes two thirds of the line's duration, in long arithmetic. For example, a
        // duration of 900 gives d = 600 and 1000 gives 666. The cases treat t as a fraction
        // running from 0 to 1 over that span.
        long d = lin.getDuration() * 2 / 3;
        float t = progress(timeMs, lin.getBeginTime(), d);

        // Lines past 16 reuse the patterns of lines 2 to 16
        int styleIndex;
        if (li < 17) {
            styleIndex = li;
        } else {
            styleIndex = (li - 2) % 15 + 2;
        }

        switch (styleIndex) {
            // The first line grows from nothing at the canvas centre, and its settled placement
            // stays centred. No earlier lines exist, so neither frameMatrices nor drawUpTo is
            // used.
            case 0: {
                float cx = canvas.getWidth() / 2;
                float cy = canvas.getHeight() / 2;
                drawBitmapScaled(canvas, bitmaps.get(0), scales.get(0) * t, cx, cy);
                Matrix m = makeUniformMatrix(bitmaps.get(0), scales.get(0), cx, cy);
                matrices.put(0, m);
                break;
            }
            // The new line grows in at the left margin while the previous line slides from the
            // centre to the left margin. The matrix put in frameMatrices lifts the earlier lines by
            // the gap height.
            case 1: {
                // Interpolates the centre x from the canvas middle to the settled centre. Example:
                // width 1080, spacing 108, bitmap width 400 and scale 1.5 give a target of 108 +
                // 300 = 408. At t = 0.5 that is 540 + (408 - 540) × 0.5 = 474.
                float tx = canvas.getWidth() / 2;
                tx += ((spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2 - tx) * t);
                drawBitmapScaled(canvas, bitmaps.get(li), scales.get(li) * t, tx, canvas.getHeight() / 2);
                Matrix m = new Matrix();
                m.preScale(scales.get(li), scales.get(li));
                m.postTranslate(spacing, canvas.getHeight() / 2 - scales.get(li) * bitmaps.get(li).getHeight() / 2);
                matrices.put(li, m);
                if (back) {
                    tx = spacing + scales.get(lip) * bitmaps.get(lip).getWidth() / 2;
                } else {
                    tx = canvas.getWidth() / 2;
                    tx += (spacing + scales.get(lip) * bitmaps.get(lip).getWidth() / 2 - tx) * t;
                }
                m = makeUniformMatrix(bitmaps.get(lip), scales.get(lip), tx, canvas.getHeight() / 2);
                matrices.put(lip, m);
                // The pivot is the bottom-left corner of the new line's settled box: x = spacing,
                // y = centre + half its scaled height. At scale 1 only the lift moves the earlier
                // lines.
                if (back) {
                    m = new Matrix();
                    m.preScale(1, 1, spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
                } else {
                    m = new Matrix();
                    m.preScale(1, 1, spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
                }
                m.postTranslate(0, -gapHeight(li) * (back? 1 : t));
                frameMatrices.put(li, m);
                drawUpTo(canvas, li);
                break;
            }
            // The new line starts at its settled centre shifted right by half its scaled width and
            // down by half its scaled height, then moves to the settled centre while growing from
            // 0.
            case 2: {
                float tx = spacing + scales.get(li) * bitmaps.get(li).getWidth();
                tx += ((spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2 - tx) * t);
                float ty = canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2;
                ty += ((canvas.getHeight() / 2 - ty) * t);
                drawBitmapScaled(canvas, bitmaps.get(li), scales.get(li) * t, tx, ty);
                Matrix m = makeUniformMatrix(bitmaps.get(li), scales.get(li), spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2, canvas.getHeight() / 2);
                matrices.put(li, m);
                // The earlier lines grow toward 1.2× about the new line's bottom-left corner while
                // being lifted by the gap height.
                if (back) {
                    m = new Matrix();
                    m.preScale(1.2f, 1.2f, spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
                } else {
                    m = new Matrix();
                    m.preScale(1 + 0.2f * t, 1 + 0.2f * t, spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
                }
                m.postTranslate(0, -gapHeight(li) * (back? 1 : t));
                frameMatrices.put(li, m);
                drawUpTo(canvas, li);
                break;
            }
            // Keyframed size: the line grows from 0 to 1.2× while sliding from the centre to the
            // margin. It then shrinks to 0.95× and settles at 1×, with no horizontal motion after
            // t = 0.4.
            case 3: {
                Float[] tf = {0.4f, 0.7f, 1f};
                Float[] sizes = {scales.get(li) * 1.2f, scales.get(li) * 0.95f, scales.get(li) * 1};
                float tx;
                float size;
                if (t < tf[0]) {
                    tx = canvas.getWidth() / 2;
                    tx += (spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2 - tx) * t / tf[0];
                    size = sizes[0] * t / tf[0];
                } else if (t < tf[1]) {
                    // Example at t = 0.55: size = 1.2s + (0.95s - 1.2s) × 0.15 / 0.3 = 1.075s,
                    // where s is the line's scale.
                    size = sizes[0] + (sizes[1] - sizes[0]) * (t - tf[0]) / (tf[1] - tf[0]);
                    tx = spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2;
                } else {
                    size = sizes[1] + (sizes[2] - sizes[1]) * (t - tf[1]) / (tf[2] - tf[1]);
                    tx = spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2;
                }
                drawBitmapScaled(canvas, bitmaps.get(li), size, tx, canvas.getHeight() / 2);
                Matrix m = makeUniformMatrix(bitmaps.get(li), scales.get(li), spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2, canvas.getHeight() / 2);
                matrices.put(li, m);
                // In this pattern the earlier lines are only lifted and are not scaled.
                m = new Matrix();
                m.postTranslate(0, -gapHeight(li) * (back? 1 : t));
                frameMatrices.put(li, m);
                drawUpTo(canvas, li);
                break;
            }
            // The arriving line moves as in pattern 1, while the earlier lines grow toward 1.2×
            // about the new line's bottom-left corner.
            case 4: {
                float tx = canvas.getWidth() / 2;
                tx += ((spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2 - tx) * t);
                drawBitmapScaled(canvas, bitmaps.get(li), scales.get(li) * t, tx, canvas.getHeight() / 2);
                Matrix m = makeUniformMatrix(bitmaps.get(li), scales.get(li), spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2, canvas.getHeight() / 2);
                matrices.put(li, m);
                if (back) {
                    m = new Matrix();
                    m.preScale(1.2f, 1.2f, spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
                } else {
                    m = new Matrix();
                    m.preScale(1 + 0.2f * t, 1 + 0.2f * t, spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
                }
                m.postTranslate(0, -gapHeight(li) * (back? 1 : t));
                frameMatrices.put(li, m);
                drawUpTo(canvas, li);
                break;
            }
            // The new line grows and slides to the margin, while the earlier lines swing by up to
            // 90 degrees about a pivot outside the canvas.
            case 5: {
                float tx = canvas.getWidth() / 2;
                tx += ((spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2 - tx) * t);
                drawBitmapScaled(canvas, bitmaps.get(li), scales.get(li) * t, tx, canvas.getHeight() / 2);
                Matrix m = makeUniformMatrix(bitmaps.get(li), scales.get(li), spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2, canvas.getHeight() / 2);
                matrices.put(li, m);
                // Maps the previous line's bitmap bounds through its stored placement to get its
                // on-canvas box r1. This relies on matrices already holding an entry for li - 1.
                int w = bitmaps.get(lip).getWidth();
                int h = bitmaps.get(lip).getHeight();
                RectF r1 = new RectF(0, 0, w, h);
                matrices.get(lip).mapRect(r1);
                w = bitmaps.get(li).getWidth();
                h = bitmaps.get(li).getHeight();
                RectF r2 = new RectF(0, 0, w, h);
                matrices.get(li).mapRect(r2);
                m = back ? new Matrix() : new Matrix();
                // The pivot sits at 1.1× the canvas width, one box-height above the top of the
                // previous line. At t = 1, or when drawing back, the rotation is a full 90
                // degrees.
                m.postRotate(back? 90 : 90 * t, canvas.getWidth() * 1.1f, r1.top - r1.height());
                frameMatrices.put(li, m);
                drawUpTo(canvas, li);
                break;
            }
            // The placement is built by hand here rather than through makeUniformMatrix: scaled,
            // then shifted so the left edge is at the margin and the line is vertically centred.
            case 6: {
                float tx = canvas.getWidth() / 2;
                tx += ((spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2 - tx) * t);
                drawBitmapScaled(canvas, bitmaps.get(li), scales.get(li) * t, tx, canvas.getHeight() / 2);
                Matrix m = new Matrix();
                m.preScale(scales.get(li), scales.get(li));
                m.postTranslate(spacing, canvas.getHeight() / 2 - bitmaps.get(li).getHeight() * scales.get(li) / 2);
                matrices.put(li, m);
                // The earlier lines are lifted by the gap height, scaled by t going forward and
                // fully when drawing back.
                m = back ? new Matrix() : new Matrix();
                m.postTranslate(0, (back? -gapHeight(li) : -gapHeight(li) * t));
                frameMatrices.put(li, m);
                drawUpTo(canvas, li);
                break;
            }
            // t1 is the settled placement at the margin. The drawWipeOut result, driven by the
            // eased progress, is what gets stored as this line's placement.
            case 7: {
                Matrix t1 = new Matrix();
                t1.preScale(scales.get(li), scales.get(li));
                t1.postTranslate(spacing, canvas.getHeight() / 2 - scales.get(li) * bitmaps.get(li).getHeight() / 2);
                Matrix m = drawWipeOut(canvas, easeOut(t), bitmaps.get(li), t1);
                matrices.put(li, m);
                m = back ? new Matrix() : new Matrix();
                m.postTranslate(0, (back? -gapHeight(li) : -gapHeight(li) * t));
                frameMatrices.put(li, m);
                drawUpTo(canvas, li);
                break;
            }
            // The line enters from the right at full scale. Its start centre is the canvas width
            // plus half its scaled width, so its left edge begins at the canvas right edge.
            case 8: {
                float tx = canvas.getWidth() + scales.get(li) * bitmaps.get(li).getWidth() / 2;
                tx += ((spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2 - tx) * t);
                drawBitmapScaled(canvas, bitmaps.get(li), scales.get(li), tx, canvas.getHeight() / 2);
                Matrix m = new Matrix();
                m.preScale(scales.get(li), scales.get(li));
                m.postTranslate(spacing, canvas.getHeight() / 2 - scales.get(li) * bitmaps.get(li).getHeight() / 2);
                matrices.put(li, m);
                // The earlier lines shrink toward 0.8× about the new line's bottom-left corner as
                // they lift.
                if (back) {
                    m = new Matrix();
                    m.preScale(0.8f, 0.8f, spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
                } else {
                    m = new Matrix();
                    m.preScale(1 - 0.2f * t, 1 - 0.2f * t, spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
                }
                m.postTranslate(0, -gapHeight(li) * (back? 1 : t));
                frameMatrices.put(li, m);
                drawUpTo(canvas, li);
                break;
            }
            // A left wipe draws the line at its settled placement t1, and the stored placement is
            // the same margin placement built again.
            case 9: {
                Matrix t1 = new Matrix();
                t1.preScale(scales.get(li), scales.get(li));
                t1.postTranslate(spacing, canvas.getHeight() / 2 - scales.get(li) * bitmaps.get(li).getHeight() / 2);
                drawWipeLeft(canvas, t, bitmaps.get(li), t1);
                Matrix m = new Matrix();
                m.preScale(scales.get(li), scales.get(li));
                m.postTranslate(spacing, canvas.getHeight() / 2 - scales.get(li) * bitmaps.get(li).getHeight() / 2);
                matrices.put(li, m);
                if (back) {
                    m = new Matrix();
                    m.preScale(1.2f, 1.2f, spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
                } else {
                    m = new Matrix();
                    m.preScale(1 + 0.2f * t, 1 + 0.2f * t, spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
                }
                m.postTranslate(0, -gapHeight(li) * (back? 1 : t));
                frameMatrices.put(li, m);
                drawUpTo(canvas, li);
                break;
            }
            // The line keeps its settled x. Its centre y moves from half its scaled height above
            // the canvas middle down to the middle.
            case 10: {
                float tx = spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2;
                float ty = canvas.getHeight() / 2 - scales.get(li) * bitmaps.get(li).getHeight() / 2;
                ty += ((canvas.getHeight() / 2 - ty) * t);
                // Both the settled scale and the growing scale, scale × t, are passed to
                // drawScaledAt.
                drawScaledAt(canvas, bitmaps.get(li), (scales.get(li)), scales.get(li) * t, tx, ty);
                Matrix m = new Matrix();
                m.preScale(scales.get(li), scales.get(li));
                m.postTranslate(spacing, canvas.getHeight() / 2 - scales.get(li) * bitmaps.get(li).getHeight() / 2);
                matrices.put(li, m);
                int w = bitmaps.get(lip).getWidth();
                int h = bitmaps.get(lip).getHeight();
                RectF r1 = new RectF(0, 0, w, h);
                matrices.get(lip).mapRect(r1);
                m = back ? new Matrix() : new Matrix();
                // The earlier lines turn counter-clockwise by up to 90 degrees about the
                // bottom-left corner of the previous line's on-canvas box r1.
                m.postRotate(back? -90 : -90 * t, r1.left, r1.bottom);
                frameMatrices.put(li, m);
                drawUpTo(canvas, li);
                break;
            }
            // Same motion as pattern 6: grow and slide to the margin while the earlier lines lift.
            case 11: {
                float tx = canvas.getWidth() / 2;
                tx += ((spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2 - tx) * t);
                drawBitmapScaled(canvas, bitmaps.get(li), scales.get(li) * t, tx, canvas.getHeight() / 2);
                Matrix m = new Matrix();
                m.preScale(scales.get(li), scales.get(li));
                m.postTranslate(spacing, canvas.getHeight() / 2 - scales.get(li) * bitmaps.get(li).getHeight() / 2);
                matrices.put(li, m);
                m = new Matrix();
                m.postTranslate(0, (back?-gapHeight(li) : -gapHeight(li) * t));
                frameMatrices.put(li, m);
                drawUpTo(canvas, li);
                break;
            }
            // Keyframed size with an overshoot: 0 to 1.25× by t = 0.5, down to 0.95× by 0.8, then
            // 1× at t = 1. Example at t = 0.25: size = 1.25s × 0.5 = 0.625s.
            case 12: {
                Float[] sizes = {scales.get(li) * 1.25f, scales.get(li) * 0.95f, scales.get(li) * 1f};
                float size;
                if (t < 0.5f) {
                    size = sizes[0] * t / 0.5f;
                } else if (t < 0.8f) {
                    size = sizes[0] + (sizes[1] - sizes[0]) * (t - 0.5f) / 0.3f;
                } else {
                    size = sizes[1] + (sizes[2] - sizes[1]) * (t - 0.8f) / (1f - 0.8f);
                }
                // The horizontal position is fixed at the settled centre, so only the size
                // animates.
                float tx = spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2;
                drawScaledAt(canvas, bitmaps.get(li), scales.get(li), size, tx, canvas.getHeight() / 2);
                Matrix m = new Matrix();
                m.preScale(scales.get(li), scales.get(li));
                m.postTranslate(spacing, canvas.getHeight() / 2 - scales.get(li) * bitmaps.get(li).getHeight() / 2);
                matrices.put(li, m);
                if (back) {
                    m = new Matrix();
                    m.preScale(1.2f, 1.2f, spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
                } else {
                    m = new Matrix();
                    m.preScale((1 + 0.2f * t), (1 + 0.2f * t), spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
                }
                // This case lifts by the gap height of the current line.
                m.postTranslate(0, -gapHeight(li) * (back? 1 : t));
                frameMatrices.put(li, m);
                drawUpTo(canvas, li);
                break;
            }
            // t1 scales the bitmap by scale × t and shifts it so the shrunken bitmap's centre
            // stays at the settled centre. The left offset is spacing + s·w/2 - s·t·w/2.
            case 13: {
                Matrix t1 = new Matrix();
                t1.preScale(scales.get(li) * t, scales.get(li) * t);
                t1.postTranslate(spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2 - scales.get(li) * t * bitmaps.get(li).getWidth() / 2, canvas.getHeight() / 2 - scales.get(li) * t * bitmaps.get(li).getHeight() / 2);
                // The line spins through a full turn from 0 to 360 degrees as it grows.
                drawSpin(canvas, t, bitmaps.get(li), 0, 360f, t1);
                Matrix m = new Matrix();
                m.preScale(scales.get(li), scales.get(li));
                m.postTranslate(spacing, canvas.getHeight() / 2 - scales.get(li) * bitmaps.get(li).getHeight() / 2);
                matrices.put(li, m);
                // The earlier lines shrink toward 0.8× about the new line's bottom-left corner and
                // lift by the gap height.
                if (back) {
                    m = new Matrix();
                    m.preScale(0.8f, 0.8f, spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
                } else {
                    m = new Matrix();
                    m.preScale(1 - 0.2f * t, 1 - 0.2f * t, spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
                }
                m.postTranslate(0, (back? 1 : t) * -gapHeight(li));
                frameMatrices.put(li, m);
                drawUpTo(canvas, li);
                break;
            }
            // This line fades in at the canvas centre, and its settled placement is also centred,
            // not at the margin.
            case 14: {
                float cx = canvas.getWidth() / 2;
                float cy = canvas.getHeight() / 2;
                Matrix t1 = makeUniformMatrix(bitmaps.get(li), scales.get(li), cx, cy);
                drawFadeIn(canvas, t, bitmaps.get(li), t1);
                Matrix m = makeUniformMatrix(bitmaps.get(li), scales.get(li), cx, cy);
                matrices.put(li, m);
                // The earlier lines grow toward 1.2× about the bottom-left corner of a
                // margin-placed box, not about this line's centred box.
                m = back ? new Matrix() : new Matrix();
                m.preScale(back? 1.2f : 1 + 0.2f * t, back ? 1.2f : 1 + 0.2f * t, spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
                m.postTranslate(0, -gapHeight(li) * (back? 1 : t));
                frameMatrices.put(li, m);
                drawUpTo(canvas, li);
                break;
            }
            // The line grows at the canvas centre and stays centred. The earlier lines rotate as
            // in pattern 5.
            case 15: {
                float tx = canvas.getWidth() / 2;
                float ty = canvas.getHeight() / 2;
                drawBitmapScaled(canvas, bitmaps.get(li), scales.get(li) * t, tx, ty);
                Matrix m = makeUniformMatrix(bitmaps.get(li), scales.get(li), tx, ty);
                matrices.put(li, m);
                int w = bitmaps.get(lip).getWidth();
                int h = bitmaps.get(lip).getHeight();
                RectF r1 = new RectF(0, 0, w, h);
                matrices.get(lip).mapRect(r1);
                w = bitmaps.get(li).getWidth();
                h = bitmaps.get(li).getHeight();
                RectF r2 = new RectF(0, 0, w, h);
                matrices.get(li).mapRect(r2);
                m = back ? new Matrix() : new Matrix();
                m.postRotate((back? 90 : 90 * t), canvas.getWidth() * 1.1f, r1.top - r1.height());
                frameMatrices.put(li, m);
                drawUpTo(canvas, li);
                break;
            }
            // Besides the new line, this pattern also moves the previous line itself. It slides
            // from the centre to the margin and rises by the gap height at full scale, and its
            // placement is reset to the vertically centred margin slot.
            case 16: {
              float tx = canvas.getWidth() / 2;
              tx += ((spacing + scales.get(li) * bitmaps.get(li).getWidth() / 2 - tx) * t);
              drawBitmapScaled(canvas, bitmaps.get(li), scales.get(li) * t, tx, canvas.getHeight() / 2);
              Matrix mm = new Matrix();
              mm.preScale(scales.get(li), scales.get(li));
              mm.postTranslate(spacing, canvas.getHeight() / 2 - scales.get(li) * bitmaps.get(li).getHeight() / 2);
              matrices.put(li, mm);

              float tx1 = canvas.getWidth() / 2;
              tx1 += ((spacing + scales.get(lip) * bitmaps.get(lip).getWidth() / 2 - tx1) * t);
              float ty1 = canvas.getHeight() / 2;
              // Example: with a canvas height of 1920 and a gap height of 200, ty1 goes from 960
              // at t = 0 to 860 at t = 0.5 and 760 at t = 1.
              ty1 += ((canvas.getHeight() / 2 - gapHeight(li) - ty1) * t);
              drawBitmapScaled(canvas, bitmaps.get(lip), scales.get(lip), tx1, ty1);
              mm = makeUniformMatrix(bitmaps.get(lip), scales.get(lip), spacing + scales.get(lip) * bitmaps.get(lip).getWidth() / 2, canvas.getHeight() / 2);
              matrices.put(lip, mm);

              mm = back ? new Matrix() : new Matrix();
              mm.preScale(back? 1 : 1, back ? 1 : 1, spacing, canvas.getHeight() / 2 + scales.get(li) * bitmaps.get(li).getHeight() / 2);
              mm.postTranslate(0, -gapHeight(li) * (back? 1 : t));
              frameMatrices.put(li, mm);

              // Unlike the other patterns, drawUpTo receives the previous line's index here, since
              // this case draws the previous line itself above.
              drawUpTo(canvas, lip);
              break;
            }
        }
    }
}
